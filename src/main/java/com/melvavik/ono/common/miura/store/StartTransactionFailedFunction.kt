/*
 * Reacts to a failed transaction start. When the transaction began with a card already inserted,
 * it re-dispatches ProcessTransactionCardData so that card is handled, and keeps the state as is.
 * Otherwise the failure is ignored.
 */
package com.melvavik.ono.common.miura.store

import com.melvavik.ono.common.store.StateMachineResult

internal class StartTransactionFailedFunction(
    private val state: MiuraStateMachine.MiuraData,
    private val action: MiuraActions.StartTransactionFailed
) : Function1<MiuraStateMachine.TransactionData, StateMachineResult<MiuraStateMachine.MiuraData>> {
    override fun invoke(transactionData: MiuraStateMachine.TransactionData): StateMachineResult<MiuraStateMachine.MiuraData> {
        return if (transactionData.startedWithCardInserted) {
            StateMachineResult(
                commands = listOf(
                    MiuraActions.ProcessTransactionCardData(),
                ),
                state = state
            )
        } else {
            // Without a card inserted at start, later card data sets the transaction step, so
            // nothing is done here.
            MiuraStateMachine.ignoredAction(
                state,
                action,
                "The CardData will trigger the right transaction step and report the state correctly."
            )
        }
    }
}
