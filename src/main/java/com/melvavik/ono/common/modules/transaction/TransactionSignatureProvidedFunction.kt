/*
 * Turns a SignatureProvided action into the next transaction state and the commands to run, given
 * the current transaction and terminal. If the transaction is in an expected state, a blank
 * signature sends it back to SIGNATURE_REQUIRED, shows the prompt again and schedules the
 * submission timeout again. A non-blank signature is stored, the transaction moves to
 * SIGNATURE_PROVIDED, that timeout is cancelled and SubmitSignature is queued. Any other state
 * goes to the state machine's shared not-in-expected-state handler.
 */
package com.melvavik.ono.common.modules.transaction

import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.timing.ActivityTimelineActions
import com.melvavik.ono.common.modules.timing.TimingCommands
import com.melvavik.ono.common.modules.timing.enums.ActivityTaskName
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.modules.transaction.models.Transaction
import com.melvavik.ono.common.store.StateMachineResult

internal class TransactionSignatureProvidedFunction(
    private val currentExpectedStates: Set<TransactionState>,
    private val action: TransactionActions.SignatureProvided,
    private val state: TransactionStateData,
) : (Pair<Transaction, Terminal>) -> StateMachineResult<TransactionStateData> {

    override fun invoke(input: Pair<Transaction, Terminal>): StateMachineResult<TransactionStateData> {
        val (transaction, terminal) = input

        return when (transaction.state) {
            in currentExpectedStates -> {
                // isBlank treats empty and whitespace-only strings alike, so a signature of "  "
                // prompts again instead of being submitted.
                if (action.signature.isBlank()) {
                    val nextState = transaction.copy(
                        state = TransactionState.SIGNATURE_REQUIRED,
                        internalDescription = "Provided signature was blank")

                    // The new timeout is keyed by the same clientTransactionId that the non-blank
                    // branch uses to cancel it.
                    StateMachineResult(
                        state = state.copy(transaction = nextState),
                        commands = listOf(
                            TransactionCommands.SignatureRequired(nextState, terminal),
                            // time out the signature prompt after one minute
                            TimingCommands.ScheduleDispatch(
                                OnoMagicValues.SIGNATURE_SUBMISSION_TIMEOUT,
                                TransactionActions.SubmitSignatureTimeout(transaction.clientTransactionId))
                        )
                    )
                } else {
                    val nextState = transaction.copy(
                        state = TransactionState.SIGNATURE_PROVIDED,
                        signature = action.signature)

                    // Commands run in list order: the posting-signature task begins, then the
                    // pending timeout is cancelled, then the submission starts.
                    StateMachineResult(
                        state = state.copy(transaction = nextState),
                        commands = listOf(
                            ActivityTimelineActions.TaskBegan(ActivityTaskName.POSTING_SIGNATURE),
                            TimingCommands.CancelScheduledDispatch(
                                TransactionActions.SubmitSignatureTimeout(nextState.clientTransactionId)),
                            TransactionActions.SubmitSignature()))
                }
            }
            else -> {
                // The transaction is left unchanged here, and the shared helper builds the whole
                // result.
                TransactionStateMachine.dispatchTransactionNotInExpectedState(
                    currentExpectedStates,
                    state,
                    action)
            }
        }
    }
}
