/*
 * Bundles the cloud client into an SDK module. A single service instance backs both the cloud
 * client command driver and the printer command driver. The module adds the cloud client state
 * machine and registers no store listeners.
 */
package com.melvavik.ono.common.cloud.client

import com.melvavik.ono.common.OnoSDKModule
import com.melvavik.ono.common.cloud.client.service.CloudClientServiceProtocol
import com.melvavik.ono.common.cloud.client.store.CloudClientCommandDriver
import com.melvavik.ono.common.cloud.client.store.CloudClientStateMachine
import com.melvavik.ono.common.modules.print.OnoPrinterCommandDriver
import com.melvavik.ono.common.modules.print.OnoPrinterService
import com.melvavik.ono.common.store.CommandDriver
import com.melvavik.ono.common.store.StateMachine
import com.melvavik.ono.common.store.StoreData
import com.melvavik.ono.common.store.StoreListener

class CloudClientModule(cloudClientService: CloudClientServiceProtocol) : OnoSDKModule {
    override val commandDrivers: List<CommandDriver> = listOf(
        CloudClientCommandDriver(cloudClientService),
        OnoPrinterCommandDriver(cloudClientService as OnoPrinterService)
    )

    override val stateMachines: List<StateMachine<out StoreData>> = listOf(CloudClientStateMachine)

    override val storeListeners: List<StoreListener> = listOf()
}
