/*
 * Test state machine that records every action it consumes and answers with side-effect actions
 * registered ahead of time. Tests register reactions by exact action or by action class, and
 * consumeAction looks them up. It then bumps a call counter and stores the action and its side
 * effects in CallData, returning the same side effects. Registrations accumulate, and a later one
 * for the same key replaces the earlier one.
 */
package com.melvavik.ono.common.store.testing

import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.StateMachine
import com.melvavik.ono.common.store.StateMachineResult
import com.melvavik.ono.common.store.StoreData
import kotlin.reflect.KClass

class MockOnoSdkModuleStateMachine : StateMachine<MockOnoSdkModuleStateMachine.CallData> {

    private var actionTypeSideEffects = mapOf<KClass<out Action>, List<Action>>()

    private var exactActionSideEffects = mapOf<Action, List<Action>>()

    data class ActionTypeResponse(
        val actionClass: KClass<out Action>,
        val sideEffectActions: List<Action>
    ) {
        constructor(
            actionClass: KClass<out Action>,
            sideEffectAction: Action
        ) : this(actionClass, listOf(sideEffectAction))
    }

    data class SpecificActionResponse(
        val action: Action,
        val sideEffectActions: List<Action>
    ) {
        constructor(action: Action, sideEffectAction: Action) : this(
            action,
            listOf(sideEffectAction)
        )
    }

    data class CallData(
        val callIndex: Int = 0,
        val callAction: Action? = null,
        val callSideEffect: List<Action>? = null
    ) : StoreData

    override val name: String = "OnoSdkTestSink"
    override val initialState = CallData()
    override fun consumeAction(storeData: StoreData, action: Action): StateMachineResult<CallData> {
        val currentState = castStoreData(storeData)
        // Matched first on the exact action, then on the action's exact runtime class, so a
        // subclass of a registered type gets nothing from the type map. With no match, both the
        // recorded callSideEffect and the returned side effects are null.
        val sideEffects = exactActionSideEffects[action] ?: actionTypeSideEffects[action::class]
        // callIndex counts consumed actions from zero, so after three actions it reads 3.
        return StateMachineResult(
            currentState.copy(callIndex = currentState.callIndex + 1, callAction = action, callSideEffect = sideEffects),
            sideEffects
        )
    }

    /**
     * Map.plus keeps earlier entries, so registering a class again swaps only that class's list.
     */
    fun setReactionForActionTypes(vararg actionResponse: ActionTypeResponse) {
        actionTypeSideEffects = actionTypeSideEffects.plus(
            actionResponse.map { response: ActionTypeResponse ->
                response.actionClass to response.sideEffectActions
            }
        )
    }

    /**
     * Shares its name with the type overload, and Kotlin picks between them by argument type.
     * These entries go to the exact-action map, whose keys compare with equals, so data-class
     * actions with equal fields match.
     */
    fun setReactionForActionTypes(vararg actionResponse: SpecificActionResponse) {
        exactActionSideEffects = exactActionSideEffects.plus(
            actionResponse.map { response ->
                response.action to response.sideEffectActions
            }
        )
    }
}
