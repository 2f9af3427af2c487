package com.melvavik.ono.common.store

import com.melvavik.ono.common.logging.Logger
import kotlin.reflect.KClass

interface StateMachine<T : StoreData> {
    val name: String
    val initialState: T

    /**
     * If this state machine was supposed to handle this Action and it couldn't, there's likely a bug
     * If this state machine just doesn't handle this Action, than it's fine
     */
    fun consumeAction(storeData: StoreData, action: Action): StateMachineResult<T>

    /**
     * This cast is unchecked because T is erased, so a wrong type fails only where the result is
     * used as T.
     */
    fun castStoreData(storeData: StoreData) = storeData as T

    val simpleName: String
        get() = name + "StateMachine"

    fun <SD : StoreData, AG : Action.Group> unhandledOrIgnored(
        state: SD,
        action: Action,
        mustHandleActionInGroup: KClass<AG>,
    ): StateMachineResult<SD> {

        // Logs only when the action is nested directly in the group's class. Either way the state
        // comes back unchanged.
        if (action.enclosingClassName == mustHandleActionInGroup.simpleName) {
            Logger.e(tag(), "$name StateMachine should be handling this action: $action")
        }
        return StateMachineResult(state)
    }

    fun tag() = "OnoSDK> $simpleName>"

    fun getStoreData(state: Map<String, StoreData>): T = state[name] as T
    fun getCurrentState(store: Store): T = castStoreData(store.stateForMachine(name))
    fun getCurrentState(state: Map<String, StoreData>): T = castStoreData(getStoreData(state))
}
