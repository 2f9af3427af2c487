/*
 * Opens a tip prompt for a new sale: a fresh TransactionData is created from the requested amount
 * and currency at the DO_YOU_WANT_TO_TIP step, and the result enables the keypad for that step and
 * then asks the tip question, showing that amount and currency.
 */
package com.melvavik.ono.common.miura.store

import com.melvavik.ono.common.miura.enums.OnoMiuraTransactionStep
import com.melvavik.ono.common.miura.models.OnoMiuraText
import com.melvavik.ono.common.miura.store.MiuraStateMachine.MiuraData
import com.melvavik.ono.common.miura.store.MiuraStateMachine.TransactionData
import com.melvavik.ono.common.modules.terminal.TerminalCommands
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.store.StateMachineResult

internal class DoYouWantToTipUpdate(
    private val state: MiuraData,
    private val action: TerminalCommands.RequestTipAmount
) : (Terminal) -> StateMachineResult<MiuraData> {

    /**
     * Any existing transactionData is replaced rather than copied, so earlier card data, abort
     * mode or step are dropped, and the card prompt mode is set to TAP_INSERT_SWIPE instead of
     * being taken from the action.
     */
    override fun invoke(terminal: Terminal) = StateMachineResult(
        state.copy(
            transactionData = TransactionData(
                action.transactionAmount,
                action.transactionCurrency,
                OnoMiuraTransactionStep.DO_YOU_WANT_TO_TIP,
                CardPromptMode.TAP_INSERT_SWIPE
            )
        ),
        listOf(
            MiuraCommands.EnableKeypad(OnoMiuraTransactionStep.DO_YOU_WANT_TO_TIP),
            MiuraCommands.DoYouWantToTip(
                OnoMiuraText.DO_YOU_WANT_TO_TIP(
                    action.transactionAmount,
                    action.transactionCurrency
                )
            )
        )
    )
}
