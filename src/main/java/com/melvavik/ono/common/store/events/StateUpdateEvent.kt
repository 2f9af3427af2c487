package com.melvavik.ono.common.store.events

import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.StoreData

/**
 * @property action The action that was consumed by the StateMachine.
 * @property newState A map of String values representing the name of the StateMachine to the current StoreData.
 * @property dispatcherName A String representing the name of the StateMachine.
 */
data class StateUpdateEvent(
    val action: Action,
    val newState: Map<String, StoreData>,
    val dispatcherName: String,
)
