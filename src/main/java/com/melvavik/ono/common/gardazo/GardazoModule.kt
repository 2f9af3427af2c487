/*
 * Registers the QPOS parts with the SDK: GardazoStateMachine, a command driver bound to the given
 * service, and no store listeners.
 */
package com.melvavik.ono.common.gardazo

import com.melvavik.ono.common.OnoSDKModule
import com.melvavik.ono.common.gardazo.service.GardazoServiceProtocol
import com.melvavik.ono.common.gardazo.store.GardazoCommandDriver
import com.melvavik.ono.common.gardazo.store.GardazoStateMachine
import com.melvavik.ono.common.store.CommandDriver
import com.melvavik.ono.common.store.StateMachine
import com.melvavik.ono.common.store.StoreData
import com.melvavik.ono.common.store.StoreListener

/**
 * QPOS readers: their state machine and the driver that hands its commands to the service.
 */
class GardazoModule(gardazoService: GardazoServiceProtocol) : OnoSDKModule {
    /**
     * GardazoStateMachine is referenced rather than constructed, so every module lists the same
     * instance. Each module still builds its own driver around its own service.
     */
    override val stateMachines: List<StateMachine<out StoreData>> = listOf(GardazoStateMachine)
    override val commandDrivers: List<CommandDriver> = listOf(GardazoCommandDriver(gardazoService))
    override val storeListeners: List<StoreListener> = listOf()
}
