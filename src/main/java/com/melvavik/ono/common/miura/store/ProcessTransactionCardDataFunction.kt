/*
 * Decides what to do with card data read during a transaction, based on the card status: proceed
 * as a swipe, start EMV chip processing, fall back, ignore the event or fail. The incoming data is
 * first copied with step CARD_PRESENTED. That copy is stored only by the swipe, chip and fallback
 * outcomes, while the ignored and error outcomes return the unchanged state.
 */
package com.melvavik.ono.common.miura.store

import com.melvavik.ono.common.miura.enums.OnoMiuraTransactionStep
import com.melvavik.ono.common.modules.transaction.TransactionActions
import com.melvavik.ono.common.modules.transaction.enums.PresentationMode
import com.melvavik.ono.common.modules.transaction.models.TransactionErrorDetails
import com.melvavik.ono.common.store.StateMachineResult
import com.melvavik.ono.common.utils.Messages

internal class ProcessTransactionCardDataFunction(
    private val state: MiuraStateMachine.MiuraData,
    private val action: MiuraActions.ProcessTransactionCardData
) : Function1<MiuraStateMachine.TransactionData, StateMachineResult<MiuraStateMachine.MiuraData>> {
    override fun invoke(MiuraTransactionData: MiuraStateMachine.TransactionData) =
        MiuraTransactionData.copy(
            transactionStep = OnoMiuraTransactionStep.CARD_PRESENTED
        ).let { transactionData ->
            val cardStatus = transactionData.cardData?.cardStatus
            // cardStatus is null when cardData or its status is missing, which selects the null
            // case.
            when (cardStatus?.cardPresent) {
                false -> {
                    // cardStatus is non-null here because cardPresent was non-null. A card that is
                    // not present counts as a swipe only when msrDataAvailable is set.
                    if ((cardStatus!!.msrDataAvailable)) {
                        if (!transactionData.cardAskingMode.canSwipeCard()) {
                            MiuraStateMachine.ignoredAction(state, action, Messages.Internal.swipeNotAllowed(transactionData.cardAskingMode))
                        } else {
                            // An accepted swipe forwards the card data in a CardSwiped action and
                            // records SWIPE as the provided mode.
                            StateMachineResult(
                                commands = listOf(MiuraActions.CardSwiped(transactionData.cardData)),
                                state = state.copy(
                                    transactionData = transactionData.copy(cardProvidedMode = PresentationMode.SWIPE)
                                )
                            )
                        }
                    } else {
                        MiuraStateMachine.ignoredAction(
                            state,
                            action,
                            "the card data was not valid for a swipe transaction. this happens if the card was inserted and is being removed."
                        )
                    }
                }
                true -> {
                    // The asking mode is checked before EMV compatibility, so an inserted card is
                    // ignored when insertion is not allowed, whatever the card supports.
                    if (!transactionData.cardAskingMode.canInsertCard()) {
                        MiuraStateMachine.ignoredAction(state, action, Messages.Internal.chipInsertNotAllowed(transactionData.cardAskingMode))
                    } else if (cardStatus!!.emvCompatible) {
                        // CardPresented is emitted before ProcessEmvTransaction, which uses the
                        // stored amount and currency.
                        StateMachineResult(
                            commands = listOf(
                                TransactionActions.CardPresented(PresentationMode.CHIP, "Processing payment"),
                                MiuraCommands.ProcessEmvTransaction(transactionData.transactionAmount, transactionData.transactionCurrency)
                            ),
                            state = state.copy(
                                transactionData = transactionData.copy(cardProvidedMode = PresentationMode.CHIP)
                            )
                        )
                    } else {
                        // A present card that is not EMV compatible falls back, with the
                        // CARD_PRESENTED copy as state.
                        MiuraStateMachine.performFallback(
                            state.copy(transactionData = transactionData),
                            "Chip read failed",
                            PresentationMode.CHIP,
                            null
                        )
                    }
                }
                // A missing card status is a transaction error, not an ignored event.
                null -> {
                    MiuraStateMachine.transactionError(
                        state,
                        TransactionErrorDetails.TransactionInfoMissing(
                            Messages.Internal.NO_CARD_DATA
                        )
                    )
                }
            }
        }
}
