/*
 * Runs once card data events are enabled: it moves the transaction to REQUEST_CARD_PRESENTATION,
 * records whether a card was already inserted, and returns an Initialized notification followed by
 * a StartTransaction command built from the stored amount, currency and card asking mode.
 */
package com.melvavik.ono.common.miura.store

import com.melvavik.ono.common.miura.enums.OnoMiuraTransactionStep
import com.melvavik.ono.common.miura.store.MiuraStateMachine.MiuraData
import com.melvavik.ono.common.miura.store.MiuraStateMachine.TransactionData
import com.melvavik.ono.common.modules.transaction.TransactionActions
import com.melvavik.ono.common.store.StateMachineResult

internal class CardDataEventsEnabledUpdate(
    private val state: MiuraData
) : (TransactionData) -> StateMachineResult<MiuraData> {

    override fun invoke(transactionData: TransactionData): StateMachineResult<MiuraData> {
        val stateNew = state.copy(
            transactionData = transactionData.copy(
                transactionStep = OnoMiuraTransactionStep.REQUEST_CARD_PRESENTATION,
                startedWithCardInserted = transactionData.cardData?.cardStatus?.cardPresent ?: false
            )
        )

        // StartTransaction reads the incoming transactionData rather than stateNew, which gives
        // the same amount, currency and mode because the copy above changes only the step and the
        // inserted flag.
        return StateMachineResult(
            stateNew, listOf(
                TransactionActions.Initialized(),
                MiuraCommands.StartTransaction(
                    transactionData.transactionAmount,
                    transactionData.transactionCurrency,
                    transactionData.cardAskingMode
                )
            )
        )
    }
}
