/*
 * Decides how the terminal state machine reacts to a request to ask the customer for a tip. It
 * returns the next TerminalStateData together with commands for the store to run. A busy terminal,
 * or one whose terminal info flags a forced upgrade check, stops early: state is left unchanged
 * and only failure commands are emitted. Otherwise the action's currency and amount are validated.
 * Either failure actions or an AWAITING_TIP task plus a RequestTipAmount command are chosen, while
 * the returned state marks the terminal BUSY_TIP_ENTRY with the requesting-tip status.
 */
package com.melvavik.ono.common.modules.terminal

import com.melvavik.ono.common.modules.terminal.enums.TerminalState
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.timing.ActivityTimelineActions
import com.melvavik.ono.common.modules.timing.enums.ActivityEventName
import com.melvavik.ono.common.modules.timing.enums.ActivityTaskName
import com.melvavik.ono.common.modules.timing.models.ActivityEvent
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.store.StateMachineResult
import com.melvavik.ono.common.utils.Messages

/**
 * Holds one snapshot of state and one AskForTip action, and is then invoked with the current
 * terminal as a function value.
 */
internal class AskForTipTransition(
    private val stateData: TerminalStateData,
    private val action: TerminalActions.AskForTip,
) : (Terminal) -> StateMachineResult<TerminalStateData> {
    override fun invoke(
        currentTerminal: Terminal,
    ): StateMachineResult<TerminalStateData> {
        // forceUpgradeCheck is nullable, so comparing with == true treats a missing terminalInfo
        // or a null flag as not blocking.
        if (
            currentTerminal.isBusy() ||
            currentTerminal.terminalInfo?.forceUpgradeCheck == true
        ) {
            val message =
                "Unable to perform a transaction, the terminal is busy with: ${currentTerminal.statusMessage}"

            return StateMachineResult(
                state = stateData,
                commands =
                    listOf(
                        ActivityTimelineActions.EventOccurred(
                            ActivityEvent(
                                title = ActivityEventName.TIP_REQUEST_FAILED,
                                description = message,
                                color = "red",
                            )
                        ),
                        TerminalActions.TerminalBusyError(message),
                        TerminalCommands.TipEntryFailed(errorMessage = message),
                    ),
            )
        }
        // valueOrNull yields null for a currency string that does not match, which selects the
        // invalid-currency branch before the amount is ever checked.
        val validatedCurrency = OnoCurrency.valueOrNull(action.currency)
        val tipRequirementActions = if (validatedCurrency == null) {
            val errorMessage = Messages.Error.invalidCurrencyProvided(action.currency).translated()
            listOf(
                ActivityTimelineActions.EventOccurred(
                    ActivityEvent(
                        title = ActivityEventName.TIP_REQUEST_FAILED,
                        description = errorMessage,
                        color = "red",
                    )
                ),
                TerminalActions.TipRequestFailed(reason = errorMessage),
            )
        } else if (action.transactionAmountInCents <= 0) {
            // Zero is rejected as well as negatives: an amount of 0 cents fails here, while 1 cent
            // reaches the request branch.
            val errorMessage = "Attempt to start transaction with amount less or equal to zero is not allowed"
            listOf(
                ActivityTimelineActions.EventOccurred(
                    ActivityEvent(
                        title = ActivityEventName.TIP_REQUEST_FAILED,
                        description = errorMessage,
                        color = "red",
                    )
                ),
                TerminalActions.TipRequestFailed(reason = errorMessage),
            )
        } else {
            listOf(
                ActivityTimelineActions.TaskBegan(ActivityTaskName.AWAITING_TIP),
                TerminalCommands.RequestTipAmount(
                    transactionAmount = action.transactionAmountInCents,
                    transactionCurrency = validatedCurrency,
                    terminal = currentTerminal,
                )
            )
        }
        // The copy goes through stateData.currentTerminal with a safe call, so when the stored
        // state has no terminal it stays null. The passed-in terminal is not the one updated here.
        return StateMachineResult(
            state = stateData.copy(
                currentTerminal = stateData.currentTerminal?.copy(
                    state = TerminalState.BUSY_TIP_ENTRY,
                    statusMessage = Messages.Internal.REQUESTING_TIP
                )
            ),
            commands = tipRequirementActions
        )
    }
}
