/*
 * Turns an abort command into an updated Miura state and one follow-up action: the running
 * transaction's abort mode is reset to AbortMode(false, false), and a
 * MiuraActions.AbortTransaction carries the command's error details and the step the transaction
 * had reached.
 */
package com.melvavik.ono.common.miura.store

import com.melvavik.ono.common.miura.store.MiuraStateMachine.AbortMode
import com.melvavik.ono.common.miura.store.MiuraStateMachine.MiuraData
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.transaction.TransactionCommands
import com.melvavik.ono.common.store.StateMachineResult

internal class AbortTransactionUpdate(
    private val state: MiuraData,
    private val action: TransactionCommands.AbortTransaction
) : (Terminal) -> StateMachineResult<MiuraData> {

    override fun invoke(terminal: Terminal) = StateMachineResult(
        state.copy(
            transactionData = state.transactionData?.copy(abortMode = AbortMode(false, false))
        ),
        listOf(
            MiuraActions.AbortTransaction(
                action.errorDetails,
                state.transactionData?.transactionStep
            )
        )
    )
}
