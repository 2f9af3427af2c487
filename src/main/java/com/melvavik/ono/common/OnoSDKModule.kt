/*
 * Each implementation supplies three lists. An empty list adds nothing of that kind, as with
 * DatecsModule's store listeners.
 */
package com.melvavik.ono.common

import com.melvavik.ono.common.store.CommandDriver
import com.melvavik.ono.common.store.StateMachine
import com.melvavik.ono.common.store.StoreData
import com.melvavik.ono.common.store.StoreListener

/**
 * The state machines, command drivers and store listeners that a module adds to the [OnoSDK] store.
 */
interface OnoSDKModule {
    val stateMachines: List<StateMachine<out StoreData>>
    val commandDrivers: List<CommandDriver>
    val storeListeners: List<StoreListener>
}
