/*
 * Turns a card-presented event from the Gardazo terminal into the next GardazoData state and a
 * list of actions, picking a handler by presentation mode. Each handler returns a copy of the
 * state with a new transaction step and mode, plus transaction actions for the wider flow and
 * Gardazo commands for the device. Swipe and fallback reads join the stored trade data with the
 * new read.
 */
package com.melvavik.ono.common.gardazo.store.helpers

import com.melvavik.ono.common.gardazo.OnoGardazoUtils
import com.melvavik.ono.common.gardazo.enums.TransactionStep
import com.melvavik.ono.common.gardazo.store.GardazoActions
import com.melvavik.ono.common.gardazo.store.GardazoCommands
import com.melvavik.ono.common.gardazo.store.GardazoData
import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.transaction.TransactionActions
import com.melvavik.ono.common.modules.transaction.enums.PresentationMode
import com.melvavik.ono.common.modules.transaction.models.TerminalError
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.StateMachineResult
import com.melvavik.ono.common.utils.Messages

internal object CardPresentedOnGardazo {
    fun result(state: GardazoData, action: GardazoActions.CardPresented): StateMachineResult<GardazoData> {
        // Any mode other than NFC, CHIP or SWIPE is handled as a fallback read.
        return when (action.presentationMode) {
            PresentationMode.NFC   -> handleCardTapped(state, action)
            PresentationMode.CHIP  -> handleCardInserted(state, action)
            PresentationMode.SWIPE -> handleCardSwiped(state, action)
            else                   -> handleFallbackRequest(state, action)
        }
    }

    /**
     * Handle the scenario where the card is tapped
     */
    private fun handleCardTapped(
            state: GardazoData,
            action: GardazoActions.CardPresented) : StateMachineResult<GardazoData> {
        // A tap leads to a chip check only when checkChipOnNFC is set and the flow is not waiting
        // for a PIN. CheckCardExists gets cardExistsDelayMillis as its delay.
        return if (state.transactionStep != TransactionStep.ENTER_PIN && state.terminalConfig.checkChipOnNFC) {
            StateMachineResult(
                    state.copy(
                            transactionStep = TransactionStep.READING_CARD,
                            presentationMode = action.presentationMode,
                            tradeData = action.tradeData,
                            ),
                    listOf(
                            TransactionActions.ReadingCard(),
                            GardazoCommands.CheckCardExists(state.cardExistsDelayMillis)
                          )
                  )
        } else {
            // Otherwise the tap is final: the step jumps to TRADE_RESULT and NFC batch data is
            // fetched. The tap's tradeData replaces the stored data rather than joining it.
            StateMachineResult(
                    state.copy(
                            transactionStep = TransactionStep.TRADE_RESULT,
                            presentationMode = action.presentationMode,
                            tradeData = action.tradeData,
                            ),
                    listOf(
                            TransactionActions.CardPresented(PresentationMode.NFC),
                            GardazoCommands.FetchNFCBatchData()
                          )
                  )
        }
    }

    /**
     * Handle the scenario where the card is inserted
     */
    private fun handleCardInserted(
            state: GardazoData,
            action: GardazoActions.CardPresented) : StateMachineResult<GardazoData> {
        // A chip insert leaves tradeData as it was and passes the presentation mode on to DoEMV.
        return StateMachineResult(
                state.copy(
                        transactionStep = TransactionStep.TRADE_RESULT,
                        presentationMode = action.presentationMode),
                listOf(
                        TransactionActions.CardPresented(action.presentationMode),
                        GardazoCommands.DoEMV(action.presentationMode)
                      )
              )
    }

    /**
     * Handle the scenario where the card is swiped
     */
    private fun handleCardSwiped(
            state: GardazoData,
            action: GardazoActions.CardPresented) : StateMachineResult<GardazoData> {
        // The stored trade data and this swipe's data are joined, so what was gathered earlier
        // travels with the new read.
        val swipeData = SensitiveMap.combine(state.tradeData, action.tradeData)
        val maskedPan = OnoGardazoUtils.getMaskedPan(swipeData)

        // Get the new step and list of commands based on the different swipe scenarios
        val step: TransactionStep
        val commands: List<Action>
        when {
            // Without a masked PAN the swipe is unusable, so only an error action is emitted and
            // the step moves to TRADE_RESULT.
            maskedPan == null -> {
                step = TransactionStep.TRADE_RESULT
                commands = listOf(
                        TransactionActions.TransactionErrorOccurred(
                                TerminalError.SwipeDataMissingMaskedPAN(
                                        Messages.Error.QPOS_TRADE_DATA_HAS_NULL_MASKED_PAN, null),
                                Manufacturer.GARDAZO)
                                 )
            }
            else              -> {
                // A null enforcer from the swipe data and cardPromptMode means no PIN is asked
                // for.
                val pinEnforcer = OnoGardazoUtils.getPinEnforcer(swipeData, state.cardPromptMode)
                if (pinEnforcer == null) {
                    step = TransactionStep.TRADE_RESULT
                    // No PIN: the data goes straight to authorization and a processing message is
                    // shown, its last timeout twice defaultDelayTimeout, e.g. 1500 becomes 3000.
                    commands = listOf(
                            TransactionActions.CardPresented(PresentationMode.SWIPE),
                            TransactionActions.AuthorizationData(null, swipeData, maskedPan),
                            GardazoCommands.ShowMessage(
                                    Messages.Terminal.TERMINAL_PROCESSING,
                                    null,
                                    state.maximumMessageTimeout,
                                    state.defaultDelayTimeout * 2)
                                     )
                } else {
                    // ENTER_PIN also keeps a later tap from starting the chip check above.
                    step = TransactionStep.ENTER_PIN
                    commands = listOf(
                            TransactionActions.AwaitingPinEntry(false, null),
                            GardazoActions.SwipeRequestPin(swipeData, maskedPan, pinEnforcer)
                                     )
                }
            }
        }

        // Every swipe outcome, the error included, stores the combined data and sets the mode to
        // SWIPE.
        return StateMachineResult(
                state.copy(
                        transactionStep = step,
                        presentationMode = PresentationMode.SWIPE,
                        tradeData = swipeData),
                commands
              )
    }


    /**
     * Internal fallback request
     */
    private fun handleFallbackRequest(
            state: GardazoData,
            action: GardazoActions.CardPresented) : StateMachineResult<GardazoData> {
        // Fallback reads join data like a swipe but skip the masked PAN test and the PIN check.
        val fallbackSwipeData = SensitiveMap.combine(state.tradeData, action.tradeData)

        // The masked PAN goes to AuthorizationData even when null, and the action's own mode is
        // kept.
        return StateMachineResult(
                state.copy(
                        transactionStep = TransactionStep.TRADE_RESULT,
                        presentationMode = action.presentationMode,
                        tradeData = fallbackSwipeData),
                listOf(
                        TransactionActions.CardPresented(action.presentationMode),
                        TransactionActions.AuthorizationData(null, fallbackSwipeData, OnoGardazoUtils.getMaskedPan(fallbackSwipeData)),
                        GardazoCommands.ShowMessage(
                                Messages.Terminal.TERMINAL_PROCESSING,
                                null,
                                state.maximumMessageTimeout,
                                state.defaultDelayTimeout * 2)
                      )
              )
    }
}
