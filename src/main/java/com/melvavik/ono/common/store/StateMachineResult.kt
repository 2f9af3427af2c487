package com.melvavik.ono.common.store

/**
 * The new state of a [StateMachine] after an [Action], and the follow-up actions and commands
 * that the [Store] dispatches next.
 */
data class StateMachineResult<out T : StoreData>(
    val state: T,
    val commands: List<Action>? = null
)
