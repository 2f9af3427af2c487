/*
 * Handles a completed transaction. It restarts terminal status checks, tells the terminal the
 * transaction is complete, shows a text built from the transaction with an optional extra line,
 * and clears the stored transaction data.
 */
package com.melvavik.ono.common.miura.store

import com.melvavik.ono.common.miura.models.OnoMiuraText
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.transaction.TransactionCommands
import com.melvavik.ono.common.modules.transaction.enums.PresentationMode
import com.melvavik.ono.common.store.StateMachineResult
import com.melvavik.ono.common.utils.Messages

internal class TransactionCompletedFunction(
    private val action: TransactionCommands.TransactionCompleted,
    private val state: MiuraStateMachine.MiuraData
) : Function1<Terminal, StateMachineResult<MiuraStateMachine.MiuraData>> {
    override fun invoke(terminal: Terminal) =
        StateMachineResult(
            commands = listOf(
                MiuraActions.RestartTerminalStatusChecks(),
                MiuraCommands.TransactionCompleted(),
                MiuraCommands.DisplayText(
                    OnoMiuraText.transactionInState(
                        transaction = action.transaction,
                        additionalMessage = when {
                            // The exact text "Card was removed" is checked first and echoed, so a
                            // chip transaction whose card was already removed shows that text
                            // instead of the remove card prompt.
                            action.transaction.internalDescription == "Card was removed" -> {
                                action.transaction.internalDescription
                            }
                            // Other chip transactions ask for the card to be removed; every other
                            // case adds no extra line.
                            action.transaction.type == PresentationMode.CHIP -> {
                                Messages.Terminal.REMOVE_CARD
                            }
                            else -> null
                        }
                    )
                )
            ),
            state = state.copy(
                transactionData = null
            )
        )
}
