/*
 * Registers the Miura parts with the SDK: a command driver bound to the given service,
 * MiuraStateMachine, and no store listeners. The driver is built for each module instance, while
 * the state machine is referenced rather than constructed.
 */
package com.melvavik.ono.common.miura

import com.melvavik.ono.common.OnoSDKModule
import com.melvavik.ono.common.miura.service.OnoMiuraServiceProtocol
import com.melvavik.ono.common.miura.store.MiuraCommandDriver
import com.melvavik.ono.common.miura.store.MiuraStateMachine
import com.melvavik.ono.common.store.CommandDriver
import com.melvavik.ono.common.store.StateMachine
import com.melvavik.ono.common.store.StoreData
import com.melvavik.ono.common.store.StoreListener

/**
 * The Miura reader family: its machine and the driver that passes its commands to the service.
 */
class MiuraModule(miuraService: OnoMiuraServiceProtocol) : OnoSDKModule {
    override val commandDrivers: List<CommandDriver> = listOf(MiuraCommandDriver(miuraService))

    override val stateMachines: List<StateMachine<out StoreData>> = listOf(MiuraStateMachine)

    override val storeListeners: List<StoreListener> = listOf()
}
