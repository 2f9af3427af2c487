/*
 * Translates the generic StartTransaction command into the Miura StartTransaction action, passing
 * the transaction and card prompt mode through and leaving the state unchanged.
 */
package com.melvavik.ono.common.miura.store

import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.transaction.TransactionCommands
import com.melvavik.ono.common.store.StateMachineResult

internal class StartTransactionFunction(
    private val state: MiuraStateMachine.MiuraData,
    private val action: TransactionCommands.StartTransaction
) : Function1<Terminal, StateMachineResult<MiuraStateMachine.MiuraData>> {
    override fun invoke(terminal: Terminal) =
        StateMachineResult(
            state,
            listOf(
                MiuraActions.StartTransaction(action.transaction, action.cardPromptMode)
            )
        )
}
