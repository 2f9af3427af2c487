/*
 * Routes a CardData event by the current transaction: repeated chip data is ignored, an event
 * during ENABLE_CARD_DATA_EVENTS stores the card data and signals that events are enabled, and an
 * event during a card-accepting step stores it and asks for processing. Any other step ignores the
 * event and gives the step as the reason.
 */
package com.melvavik.ono.common.miura.store

import com.melvavik.ono.common.miura.OnoMiuraStatusMessages
import com.melvavik.ono.common.miura.enums.OnoMiuraTransactionStep
import com.melvavik.ono.common.miura.store.MiuraStateMachine.MiuraData
import com.melvavik.ono.common.miura.store.MiuraStateMachine.TransactionData
import com.melvavik.ono.common.store.StateMachineResult

internal class HandleCardDataEventUpdate(
    private val action: MiuraActions.CardData,
    private val state: MiuraData
) : (TransactionData) -> StateMachineResult<MiuraData> {

    override fun invoke(transactionData: TransactionData) = when {
        // Checked first, so two chip reads in a row are ignored even at an accepting step; a null
        // stored cardData or a null flag fails the == true test and falls through.
        transactionData.cardData?.isIccCardData == true && action.onoMiuraCardData.isIccCardData == true ->
            MiuraStateMachine.ignoredAction(state, action, "this is a duplicate CardData event")

        // CardDataEventsEnabledUpdate derives startedWithCardInserted from
        // transactionData.cardData, which this branch fills before emitting CardDataEventsEnabled.
        transactionData.transactionStep == OnoMiuraTransactionStep.ENABLE_CARD_DATA_EVENTS -> StateMachineResult(
            state.copy(
                transactionData = transactionData.copy(
                    cardData = action.onoMiuraCardData
                )
            ), listOf(
                MiuraActions.CardDataEventsEnabled()
            )
        )

        // Any step listed in cardPresentationAcceptingSteps takes the new data and replaces what
        // was stored, for example non-chip data followed by chip data.
        OnoMiuraTransactionStep.cardPresentationAcceptingSteps.contains(transactionData.transactionStep) -> StateMachineResult(
            state.copy(
                transactionData = transactionData.copy(
                    cardData = action.onoMiuraCardData
                )
            ), listOf(
                MiuraActions.ProcessTransactionCardData()
            )
        )

        else -> MiuraStateMachine.ignoredAction(
            state,
            action,
            OnoMiuraStatusMessages.stepNotAcceptingCardData(transactionData.transactionStep)
        )
    }
}
