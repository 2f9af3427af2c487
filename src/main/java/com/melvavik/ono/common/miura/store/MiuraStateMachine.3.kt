package com.melvavik.ono.common.miura.store

import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.miura.OnoMiuraStatusMessages
import com.melvavik.ono.common.miura.enums.MiuraDeviceStatus
import com.melvavik.ono.common.miura.enums.OnoMiuraTransactionError
import com.melvavik.ono.common.miura.enums.OnoMiuraTransactionStep
import com.melvavik.ono.common.miura.models.OnoMiuraText
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.terminal.TerminalActions
import com.melvavik.ono.common.modules.terminal.TerminalCommands
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.transaction.TransactionActions
import com.melvavik.ono.common.modules.transaction.TransactionCommands
import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.modules.transaction.enums.PresentationMode
import com.melvavik.ono.common.modules.transaction.models.TerminalError
import com.melvavik.ono.common.modules.transaction.models.TransactionErrorDetails
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.StateMachine
import com.melvavik.ono.common.store.StateMachineResult
import com.melvavik.ono.common.utils.Messages

/**
 * Every handler returns the next MiuraData, made by copy and never mutated, together with the
 * actions and commands to emit, in list order.
 */
class MiuraStateMachine : StateMachine<MiuraStateMachine.MiuraData> {

   /* Injection */
    private fun successKeyInjection(state: MiuraData): StateMachineResult<MiuraData> {
        // State is kept; the verification text is shown before the P2PE status is requested.
        return StateMachineResult(
            state,
            listOf(
                MiuraCommands.DisplayText(OnoMiuraText.RKI_KEY_INJECTION_VERIFICATION),
                MiuraCommands.GetP2PEStatusInfo(true)
            )
        )
    }

    private fun injectKeys(state: MiuraData, action: TerminalCommands.ProcessRkiServerResponse): StateMachineResult<MiuraData> {
        return givenIsMiuraTerminal(action.terminal, state, injectKeysFunction(state, action))
    }

    private fun processRkiFiles(state: MiuraData, action: MiuraActions.RkiFiles): StateMachineResult<MiuraData> {
        // The RKI request data is passed on unchanged to the server request, after the reader
        // shows the request text.
        return StateMachineResult(
            state,
            listOf(
                MiuraCommands.DisplayText(OnoMiuraText.RKI_REQUEST_KEYS),
                TerminalActions.RkiServerRequest(action.rkiRequestData)
            )
        )
    }

    private fun handleGetKeyCheckValues(state: MiuraData, action: TerminalCommands.GetKeyCheckValues): StateMachineResult<MiuraData> {
        return givenIsMiuraTerminal(action.terminal, state, handleGetKeyCheckValuesFunction(state))
    }
    private fun getP2PEFiles(state: MiuraData, action: TerminalCommands.GetRkiData): StateMachineResult<MiuraData> {
        return givenIsMiuraTerminal(action.terminal, state, getP2PEFilesFunction(state))
    }

    /* Misc */
    private fun emvFailed(state: MiuraData, action: MiuraActions.EmvFailed): StateMachineResult<MiuraData> {
        // Chip read failures and invalid cards fall back to swipe. Removal and cancellation map to
        // their own events, and every other error is reported as an unreadable card.
        return when (action.transactionError) {
            OnoMiuraTransactionError.COULD_NOT_READ_CARD,
            OnoMiuraTransactionError.INVALID_CARD -> StateMachineResult(
                state,
                listOf(
                    MiuraCommands.DisplayText(OnoMiuraText.ERROR_READING_CHIP_FALLBACK_SWIPE),
                    TransactionActions.TransactionFallback(Messages.Error.COULD_NOT_READ_CARD.translated(),PresentationMode.CHIP)
                )
            )

            OnoMiuraTransactionError.CARD_REMOVED -> StateMachineResult(
                state,
                listOf(
                    TransactionActions.TransactionErrorOccurred(
                        TerminalError.CardRemoved(null),
                        manufacturer = Manufacturer.MIURA
                    )
                )
            )

            OnoMiuraTransactionError.TRANSACTION_CANCELED -> StateMachineResult(
                state,
                listOf(
                    TransactionActions.TransactionCancelled(
                        manufacturer = Manufacturer.MIURA,
                        reason = Messages.Error.TRANSACTION_CANCELLED_BY_USER.translated()
                    )
                )
            )

            else -> StateMachineResult(
                state,
                listOf(
                    TransactionActions.TransactionErrorOccurred(
                        TerminalError.CouldNotReadCard(),
                        manufacturer = Manufacturer.MIURA
                    )
                )
            )
        }
    }

    private fun deviceStatusChanged(
        state: MiuraData,
        action: MiuraActions.DeviceStatusChange
    ): StateMachineResult<MiuraData> {
        return when (action.deviceStatus) {
            // A PIN entry event with no transaction is an error that carries the device status. An
            // app selection status with no transaction is simply ignored.
            MiuraDeviceStatus.PinEntryEvent -> {
                state.transactionData?.let { transactionData ->
                    val pinEventCount = transactionData.pinEventCount
                    // pinEventCount rises by one on every PIN entry event, so 0 marks the first
                    // event, when the PIN prompt opens. Each later event reports a digit: the
                    // second event sends PinDigitEntered(1), the third PinDigitEntered(2).
                    val events: List<Action> = when(pinEventCount) {
                        0 -> {
                            // The reader asked for app selection before PIN entry, so report the
                            // app as chosen before reporting that PIN entry is awaited.
                            if(state.transactionData.askedAppSelection) {
                                listOf(TransactionActions.EMVAppSelectedOnReader(), TransactionActions.AwaitingPinEntry(false))
                            } else if(state.transactionData.transactionStep == OnoMiuraTransactionStep.REQUEST_CARD_PRESENTATION) {
                                listOf(TransactionActions.CardPresented(PresentationMode.NFC, "Processing payment"), TransactionActions.AwaitingPinEntry(false))
                            } else {
                                listOf(TransactionActions.AwaitingPinEntry(false))
                            }
                        }
                        else -> listOf(
                            TransactionActions.PinDigitEntered(pinEventCount),
                        )
                    }

                    // Every PIN entry event moves the step to PIN_ENTRY and sets askForPin, which
                    // cardInserted reads later.
                    StateMachineResult(
                        state.copy(transactionData = state.transactionData.copy(
                            transactionStep = OnoMiuraTransactionStep.PIN_ENTRY,
                            pinEventCount = pinEventCount.inc(),
                            askForPin = true
                        )),
                        events
                    )

                } ?: transactionError(state, TransactionErrorDetails.TransactionInfoMissing(
                        mapOf("deviceStatus" to action.deviceStatus))
                )
            }

            MiuraDeviceStatus.ApplicationSelection -> {
                state.transactionData?.let { transactionData ->
                    if(transactionData.askedAppSelection.not()) {
                        StateMachineResult(
                            state.copy(
                                transactionData = state.transactionData.copy(
                                    transactionStep = OnoMiuraTransactionStep.APP_SELECTION,
                                    askedAppSelection = true
                                )
                            ),
                            listOf(
                                TransactionActions.AwaitingEMVSelection(null),
                            )
                        )
                    } else StateMachineResult(state)

                } ?: StateMachineResult(state)
            }

            else -> {
                // Other device statuses change nothing and emit no events.
                StateMachineResult(state)
            }
        }
    }
    private fun processingSignature(state: MiuraData, action: TransactionCommands.SubmitSignature): StateMachineResult<MiuraData> {
        return givenIsMiuraTerminal(action.terminal, state, processingSignatureFunction(state))
    }
    private fun signatureRequired(state: MiuraData, action: TransactionCommands.SignatureRequired): StateMachineResult<MiuraData> {
        return givenIsMiuraTerminal(action.terminal, state, signatureRequiredFunction(state))
    }
    private fun processFinalization(state: MiuraData, action: MiuraActions.ArpcProcessResult): StateMachineResult<MiuraData> {
        action.finalizationTlv?.let { finalizationTlv ->
            // A tlv response starting with E5 means declined, restart transaction as CHIP/SWIPE
            val processRestOfTransaction = finalizationTlv.value.uppercase().startsWith("E5")

            return StateMachineResult(
                state,
                listOf(
                    TransactionActions.FinalizationTLV(
                        finalizationTlv,
                        processRestOfTransaction
                    )
                )
            )
        } ?: run {
            // With no finalization TLV, the transaction fails and is also aborted on the card
            // machine.
            return transactionError(state,
                TransactionErrorDetails.TransactionInfoMissing("Error processing the ARPC, got a null finalization TLV"),
                mustAbortOnCardMachine = true
            )
        }
    }


    private fun arpcProcessingFailed(
        state: MiuraData,
        action: MiuraActions.ArpcFailed
    ): StateMachineResult<MiuraData> {
        // The Miura error name is used as the detail when present; otherwise a generic ARPC
        // message is used.
        return transactionError(
            state, TransactionErrorDetails.TransactionInfoMissing(
                action.transactionError?.name ?: "Error processing the ARPC")
        )
    }

    private fun processArpc(state: MiuraData, action: TransactionCommands.SubmitArpc): StateMachineResult<MiuraData> {
        return givenIsMiuraTerminal(action.terminal, state, processArpcFunction(state, action))
    }

    private fun cardSwiped(state: MiuraData, action: MiuraActions.CardSwiped): StateMachineResult<MiuraData> {
        // A swipe with no transaction raises a transaction error, whereas a card insert with no
        // transaction is only ignored.
        if (state.transactionData == null) {
            return transactionError(state, TransactionErrorDetails.TransactionInfoMissing("error occurred on cardSwiped"))
        }

        // A swipe that arrives while the transaction expects another presentation mode is ignored,
        // and the state stays unchanged.
        if (state.transactionData.cardProvidedMode != PresentationMode.SWIPE) {
            return ignoredAction(
                state, action, OnoMiuraStatusMessages.unexpectedCardPresentationMode(
                    PresentationMode.SWIPE, state.transactionData.cardProvidedMode
                )
            )
        }

        // The swiped card should be read by chip and inserting is still allowed. The prompt
        // narrows to INSERT_ONLY and the swipe's card data is dropped, so later swipes of this
        // card no longer take this branch.
        if (state.transactionData.cardAskingMode.canInsertCard() && action.onoMiuraCardData.shouldFirstTryChip()) {

            return StateMachineResult(
                state.copy(
                    transactionData = state.transactionData.copy(
                        transactionStep = OnoMiuraTransactionStep.SWIPE_TO_CHIP_FALLBACK,
                        cardAskingMode = CardPromptMode.INSERT_ONLY
                    )
                ),
                listOf(
                    TransactionActions.ChipCardSwiped(),
                    MiuraCommands.DisplayText(
                        OnoMiuraText.presentCardPrompt(
                            mode = CardPromptMode.INSERT_ONLY,
                            state.transactionData.transactionCurrency,
                            state.transactionData.transactionAmount
                        )
                    )
                )
            )
        }

        // The PIN is collected on the reader before authorizing. The card data is stored now so
        // that pinDataProvided can attach the PIN data to it, and AuthorizationData waits until
        // then.
        action.onoMiuraCardData.getPinEnforcer(state.transactionData.cardAskingMode)?.let { pinEnforcer ->
            return StateMachineResult(
                state.copy(transactionData = state.transactionData.copy(
                    transactionStep = OnoMiuraTransactionStep.PIN_ENTRY,
                    askForPin = true,
                    cardData = action.onoMiuraCardData,
                )),
                listOf(
                    TransactionActions.CardPresented(PresentationMode.SWIPE, "Processing payment"),
                    TransactionActions.AwaitingPinEntry(false, null),
                    MiuraCommands.AskForPin(
                        state.transactionData.transactionAmount,
                        state.transactionData.transactionCurrency,
                        action.onoMiuraCardData,
                        pinEnforcer,
                    )
                )

            )
        } ?: run {
            // No PIN is needed, so authorization starts at once with track data only. There is no
            // TLV on a swipe.
            return StateMachineResult(
                state.copy(
                    transactionData = state.transactionData.copy(
                        transactionStep = OnoMiuraTransactionStep.AUTHORIZING,
                        cardData = action.onoMiuraCardData
                    )
                ),
                listOf(
                    TransactionActions.CardPresented(PresentationMode.SWIPE, "Processing payment"),
                    TransactionActions.TransactionProcessing(),
                    TransactionActions.AuthorizationData(
                        tlvData = null,
                        trackData = action.onoMiuraCardData.asMap(),
                        accountNumber = action.onoMiuraCardData.maskedTrack2Data?.pan
                    ),
                    MiuraCommands.DisplayText(OnoMiuraText.PROCESSING)
                )
            )
        }
    }

    /**
     * Cancelling PIN entry keeps the transaction data; only the cancellation event is sent.
     */
    private fun pinEntryCancelled(state: MiuraData): StateMachineResult<MiuraData> {
        return StateMachineResult(
            state,
            listOf(TransactionActions.TransactionCancelled(Manufacturer.MIURA))
        )
    }

    private fun pinDataProvided(
        state: MiuraData,
        action: MiuraActions.PinDataProvided
    ): StateMachineResult<MiuraData> {
        // This is null when there is no transaction or no stored card data. Only the swipe PIN
        // path stores card data, so PIN data that arrives on any other path ends in an error.
        val onoMiuraCardData = state.transactionData?.cardData?.copy(
            pinData = action.pinData,
            pinKsn = action.pinKsn
        )

        return if (state.transactionData != null && onoMiuraCardData != null) {
            StateMachineResult(
                state.copy(
                    transactionData = state.transactionData.copy(
                        transactionStep = OnoMiuraTransactionStep.AUTHORIZING,
                        cardData = onoMiuraCardData
                    )
                ),
                listOf(
                    TransactionActions.TransactionProcessing(),
                    TransactionActions.AuthorizationData(
                        tlvData = null,
                        trackData = onoMiuraCardData.asMap(),
                        accountNumber = state.transactionData.cardData?.maskedTrack2Data?.pan
                    ),
                    MiuraCommands.DisplayText(OnoMiuraText.PROCESSING)
                )
            )
        } else {
            transactionError(
                state, TransactionErrorDetails.TransactionInfoMissing(
                    "There's no card data to be associated with the provided PIN data"
                )
            )
        }
    }

    private fun cardInserted(state: MiuraData, action: MiuraActions.CardInserted): StateMachineResult<MiuraData> {

        // Missing transaction data is ignored here rather than raised as an error, unlike
        // cardSwiped.
        if(state.transactionData == null) {
            return ignoredAction(state, action, "Got a card Inserted event for no transaction, this sometimes happens when there was a cancel event while asking for PIN")
        }

        // A chip event is only acted on when the transaction expects CHIP; anything else is
        // ignored.
        if (state.transactionData.cardProvidedMode != PresentationMode.CHIP) {
            return ignoredAction(
                state, action, OnoMiuraStatusMessages.unexpectedCardPresentationMode(
                    PresentationMode.CHIP, state.transactionData.cardProvidedMode
                )
            )
        }

        // A tlv response starting with E5 means declined, restart transaction as CHIP/SWIPE
        if (action.tlv.value.startsWith("E5", ignoreCase = true)) {
            // On a decline the state is left as it is, so the restart begins from the same
            // transaction data.
            return StateMachineResult(
                state,
                listOf(
                    TransactionActions.TransactionDeclinedByTerminalOrCard(
                        Messages.Error.TRANSACTION_DECLINED.translated(),
                        "E5 TLV response from CHIP means declined, restart transaction as CHIP/SWIPE"
                    )
                )
            )
        }

        // If the TLV decoder service is absent or the DFAE5A tag is not found, the account number
        // is null, but authorization still goes ahead.
        return StateMachineResult(
            state.copy(
                transactionData = state.transactionData.copy(
                    transactionStep = OnoMiuraTransactionStep.AUTHORIZING
                )
            ),
            // The masked PAN is read from the DFAE5A tag of the TLV
            OnoSDK.tlvDecoderService
                ?.extractHexStringFromTLV(action.tlv.value, "DFAE5A")
                ?.let { SensitiveString(it) }
                .let { maskedPan ->
                listOf(
                    TransactionActions.TransactionProcessing(),
                    TransactionActions.AuthorizationData(
                        tlvData = action.tlv,
                        trackData = null,
                        accountNumber = maskedPan
                    ),
                    MiuraCommands.DisplayText(OnoMiuraText.PROCESSING)
                ).let { events ->
                    if(
                        state.transactionData.askedAppSelection &&
                        state.transactionData.askForPin.not()
                    ) {
                        // EMVAppSelectedOnReader is put first only when no PIN was asked. When a
                        // PIN was asked after app selection, the first PIN entry event has already
                        // sent it, and this check stops it being sent twice.
                        listOf(
                            TransactionActions.EMVAppSelectedOnReader(),
                        ).plus(events)
                    } else events
                }
            }
        )
    }

    private fun handleCardDataEvent(state: MiuraData, action: MiuraActions.CardData): StateMachineResult<MiuraData> {
        // With no transaction data, the card data is ignored and this message is logged.
        return givenNonNullTransactionData(
            state = state,
            action = action,
            onNullIgnoreMessage = "Received the card data from the terminal but there's no transaction data present.",
            transactionDataFunction = handleCardDataEventFunction(action, state)
        )
    }

    private fun processTransactionCardData(
        state: MiuraData,
        action: MiuraActions.ProcessTransactionCardData
    ): StateMachineResult<MiuraData> {
        return givenNonNullTransactionData(
            state = state,
            action = action,
            onNullIgnoreMessage = "There's no miura transaction data that can be used to process the provided action.",
            transactionDataFunction = processTransactionCardDataFunction(state, action)
        )
    }
}
