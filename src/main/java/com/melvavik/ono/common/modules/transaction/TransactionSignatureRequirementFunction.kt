/*
 * Decides whether a transaction must collect a signature or can move straight to a result state. A
 * signature is requested only when the transaction needs one and the state data is not stateless.
 * In that case the transaction moves to SIGNATURE_REQUIRED, the awaiting-signature task begins,
 * SignatureRequired is emitted and the submission timeout is scheduled. Otherwise the charge
 * result string decides the next state. Approved chip transactions go to FINALIZING, any other
 * charge result the state enum can read is used directly and completes the transaction, and a
 * missing or unreadable result becomes a NoAuthResponse error.
 */
package com.melvavik.ono.common.modules.transaction

import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.timing.ActivityTimelineActions
import com.melvavik.ono.common.modules.timing.TimingCommands
import com.melvavik.ono.common.modules.timing.enums.ActivityTaskName
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.modules.transaction.models.Transaction
import com.melvavik.ono.common.modules.transaction.models.TransactionErrorDetails
import com.melvavik.ono.common.store.StateMachineResult

internal class TransactionSignatureRequirementFunction(
    private val currentExpectedStates: Set<TransactionState>,
    private val state: TransactionStateData,
    private val action: TransactionActions.CheckSignatureRequirement,
) : (Pair<Transaction, Terminal>) -> StateMachineResult<TransactionStateData> {
    override fun invoke(input: Pair<Transaction, Terminal>): StateMachineResult<TransactionStateData> {
        val (transaction, terminal) = input

        val currentTransactionState = transaction.state

        // The state check comes before any other logic, so an action arriving in the wrong state
        // adds no signature or result commands of its own.
        if (currentTransactionState !in currentExpectedStates) {
            return TransactionStateMachine.dispatchTransactionNotInExpectedState(currentExpectedStates, state, action)
        }

        // A stateless transaction never prompts, even when a signature is required, and takes the
        // charge-result path below instead.
        return if (transaction.isSignatureRequired() && !state.statelessTransaction) {
            // we require signature

            val nextTransaction = transaction.copy(
                state = TransactionState.SIGNATURE_REQUIRED
            )

            StateMachineResult(
                state = state.copy(transaction = nextTransaction),
                commands = listOf(
                    ActivityTimelineActions.TaskBegan(ActivityTaskName.AWAITING_SIGNATURE),
                    TransactionCommands.SignatureRequired(
                        nextTransaction,
                        terminal,
                    ),
                    // time out the signature prompt after one minute
                    TimingCommands.ScheduleDispatch(
                        OnoMagicValues.SIGNATURE_SUBMISSION_TIMEOUT,
                        TransactionActions.SubmitSignatureTimeout(transaction.clientTransactionId)
                    )
                )
            )
        } else {
            // This is null when there is no onoTransactionResult or no chargeResult, and that null
            // leads to the error branch at the end.
            val chargeResultState = transaction.onoTransactionResult?.chargeResult
                ?.let { TransactionState.fromStringOrNull(it) }

            when {
                // approved chip transactions still have to be finalized
                transaction.type?.isChip == true && chargeResultState == TransactionState.APPROVED -> {
                    // This branch is checked before the plain non-null one. A chip transaction
                    // whose charge result reads as APPROVED therefore ends up in FINALIZING with
                    // FinalizeTransaction(terminal), while the same result on a non-chip
                    // transaction ends up in APPROVED. A null type counts as not chip.
                    val nextTransaction = transaction.copy(
                        state = TransactionState.FINALIZING
                    )

                    StateMachineResult(
                        state = state.copy(transaction = nextTransaction),
                        commands = listOf(
                            TransactionActions.FinalizeTransaction(terminal)
                        )
                    )
                }
                // Example: a non-chip transaction whose charge result reads as APPROVED gets state
                // APPROVED, and chargeResultMessage becomes its internalDescription.
                chargeResultState != null -> {
                    // we have a charge result, move to that state

                    val nextTransaction = transaction.copy(
                        state = chargeResultState,
                        internalDescription = transaction.onoTransactionResult?.chargeResultMessage
                    )
                    StateMachineResult(
                        state = state.copy(transaction = nextTransaction),
                        commands = listOf(
                            TransactionActions.TransactionCompleted("transactionSignatureRequirement")
                        )
                    )
                }
                // we could not figure out the charge result, so move to error
                else -> {
                    // The error carries no further details, so this path cannot tell a missing
                    // result from an unreadable one.
                    TransactionStateMachine.dispatchTransactionErrorOccurred(
                        state,
                        TransactionErrorDetails.NoAuthResponse(null)
                    )
                }
            }
        }
    }
}
