package com.melvavik.ono.common.miura.store

import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.miura.OnoMiuraStatusMessages
import com.melvavik.ono.common.miura.OnoMiuraUtils
import com.melvavik.ono.common.miura.enums.MiuraConnectionStatus
import com.melvavik.ono.common.miura.enums.OnoMiuraTransactionError
import com.melvavik.ono.common.miura.enums.OnoMiuraTransactionStep
import com.melvavik.ono.common.miura.models.OnoMiuraText
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.models.unaryMinus
import com.melvavik.ono.common.modules.terminal.TerminalActions
import com.melvavik.ono.common.modules.terminal.TerminalCommands
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.transaction.TransactionActions
import com.melvavik.ono.common.modules.transaction.TransactionCommands
import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.modules.transaction.enums.PresentationMode
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.modules.transaction.models.RKIError
import com.melvavik.ono.common.modules.transaction.models.TerminalError
import com.melvavik.ono.common.modules.transaction.models.TimedOut
import com.melvavik.ono.common.modules.transaction.models.TransactionErrorDetails
import com.melvavik.ono.common.store.StateMachine
import com.melvavik.ono.common.store.StateMachineResult
import com.melvavik.ono.common.utils.Messages

class MiuraStateMachine : StateMachine<MiuraStateMachine.MiuraData> {

    fun performFallback(
        state: MiuraData,
        reason: String,
        presentationMode: PresentationMode,
        newCardPromptMode: CardPromptMode? = null
    ): StateMachineResult<MiuraData> {
        // Fallback cannot continue without transaction data, so the terminal is hard reset
        // instead.
        val transactionData =
            state.transactionData
                ?: return hardResetFromBadState(
                    state,
                    TransactionErrorDetails.TransactionInfoMissing(null)
                )

        // An explicit prompt mode from the caller wins over the derived fallback mode.
        val updatedCardPromptMode =
            newCardPromptMode
                ?: CardPromptMode.fallbackCardPromptMode(transactionData.cardAskingMode, presentationMode)

        return StateMachineResult(
            state.copy(
                transactionData =
                    transactionData.copy(
                        transactionStep = OnoMiuraTransactionStep.REQUEST_CARD_PRESENTATION,
                        cardAskingMode = updatedCardPromptMode
                    )
            ),
            listOf(
                TransactionActions.TransactionFallback(
                    reason,
                    presentationMode,
                    updatedCardPromptMode,
                    false
                ),
                MiuraCommands.DisplayText(
                    OnoMiuraText.presentCardPrompt(
                        updatedCardPromptMode,
                        transactionData.transactionCurrency,
                        transactionData.transactionAmount
                    )
                )
            )
        )
    }

    private fun transactionAborted(state: MiuraData): StateMachineResult<MiuraData> {
        // With no transaction data, both flags default to false, so the abort is reported as a
        // plain cancellation.
        val abortMode = state.transactionData?.abortMode ?: AbortMode(isAbortForNewTransaction = false, isAbortTipping = false)

        return when {
            // State is kept unchanged here, including transactionData, so a following transaction
            // can start from it.
            abortMode.isAbortForNewTransaction -> {
                StateMachineResult(
                    state,
                    listOf(MiuraActions.ContinueInitialization())
                )
            }
            // A tip abort drops the transaction data before reporting.
            abortMode.isAbortTipping -> {
                StateMachineResult(
                    state.copy(transactionData = null),
                    listOf(MiuraActions.TipRequestAborted(
                        "Tip request aborted by a merchant"
                    ))
                )
            }
            else -> {
                StateMachineResult(state, listOf(TransactionActions.TransactionCancelled(Manufacturer.MIURA)))
            }
        }
    }

    private fun abortTransaction(state: MiuraData, action: TransactionCommands.AbortTransaction) =
            givenIsMiuraTerminal(action.terminal, state) {
                StateMachineResult(
                    state,
                    listOf(MiuraActions.AbortTransaction(action.errorDetails, state.transactionData?.transactionStep))
                )
            }

    private fun abortMiuraTransaction(state: MiuraData, action: MiuraActions.AbortTransaction): StateMachineResult<MiuraData> {
        return when {
            // This check must stay first. While a file is processing, the abort command is always
            // sent, even in swipe-only or manual mode.
            state.transactionData?.transactionStep == OnoMiuraTransactionStep.PROCESSING_FILE -> {
                dispatchAbortCommand(state, action)
            }
            // For swipe-only or manual prompts no abort command goes to the terminal. The abort is
            // settled locally from the stored AbortMode.
            state.transactionData?.cardAskingMode == CardPromptMode.SWIPE_ONLY ||
                    state.transactionData?.cardAskingMode == CardPromptMode.MANUAL -> {
                transactionAborted(state)
            }
            // Likewise, once a card has been read by NFC or swipe, the abort is settled locally.
            state.transactionData?.cardProvidedMode == PresentationMode.NFC ||
                    state.transactionData?.cardProvidedMode == PresentationMode.SWIPE -> {
                transactionAborted(state)
            }
            else -> {
                dispatchAbortCommand(state, action)
            }
        }
    }

    private fun dispatchAbortCommand(
        state: MiuraData,
        action: MiuraActions.AbortTransaction
    ) =
        StateMachineResult(
            state.copy(
                transactionData = state.transactionData?.copy(transactionStep = OnoMiuraTransactionStep.ABORTING)
            ),
            listOf(
                MiuraCommands.ClearAllMiuraCommands("Aborting the transaction."),
                MiuraCommands.AbortTransaction(action.errorDetails, action.transactionStep == OnoMiuraTransactionStep.AUTHORIZING)
            )
        )

    private fun terminalPEDConfig(state: MiuraData, action: MiuraActions.PEDConfigInfo): StateMachineResult<MiuraData> {
        val updatedState = state.copy(
            connectionData = state.connectionData.copy(pedConfig = action.pedConfig)
        )

        val isSetupComplete = didCompleteTerminalInfoUpdate(updatedState)
        val stateAfterTerminalInfoUpdate =
                if (isSetupComplete) updatedState.copy(isUpdatingTerminalInfo = false)
                else updatedState

        // This branches on the status before the update. When CONNECTED, the PED config is a
        // refresh and is reported with a flag saying whether the terminal info is still
        // incomplete. Otherwise it must arrive in GET_PED_CONFIG_INFO and the connect sequence
        // moves on to device capabilities.
        return when (state.connectionData.connectionStatus) {
            MiuraConnectionStatus.CONNECTED ->
                StateMachineResult(
                    stateAfterTerminalInfoUpdate,
                    listOf(TerminalActions.TerminalInfoUpdated(terminalInfo(stateAfterTerminalInfoUpdate), !isSetupComplete))
                )
            else ->
                givenConnectionState(
                    state,
                    MiuraConnectionStatus.GET_PED_CONFIG_INFO,
                    action
                ) {
                    StateMachineResult(
                        stateAfterTerminalInfoUpdate,
                        listOf(MiuraCommands.GetDeviceCapabilities())
                    )
                }
        }
    }

    /**
     * Key injection verification skips the connection state check and always records the reported
     * P2PE status.
     */
    private fun terminalP2PEStatus(state: MiuraData, action: MiuraActions.P2PEStatusInfo) =
        if (action.isKeyInjectionVerification) {

            // Order matters: only the first failing condition is named in the message.
            val verificationSuccessMessage =
                when {
                    action.p2PEStatus.isInitialised -> "P2PE should not be marked as Initialized after key injection is finished"
                    !action.p2PEStatus.isPINReady -> "P2PE is not ready for PIN encryption"
                    !action.p2PEStatus.isCardDataReady -> "P2PE is not ready for card data encryption"
                    else -> "P2PE is ready"
                }

            // These conditions must match the failure branches of the message above, or success
            // could be reported with a failure message.
            val capturedEvents = if (action.p2PEStatus.isInitialised || !action.p2PEStatus.isPINReady || !action.p2PEStatus.isCardDataReady) {
                     listOf(
                        MiuraCommands.DisplayText(OnoMiuraText.RKI_KEY_INJECTION_VERIFICATION_FAILED),
                        TerminalActions.RkiFailed(RKIError.P2PEError(-verificationSuccessMessage))
                    )
                } else {
                    listOf(
                        MiuraCommands.DisplayText(OnoMiuraText.RKI_KEY_INJECTION_SUCCESS),
                        TerminalActions.RkiSuccessful(),
                        MiuraActions.RestartTerminalStatusChecks()
                    )
                }

            StateMachineResult(
                state.copy(
                    connectionData = state.connectionData.copy(p2PEStatus = action.p2PEStatus)
                ),
                capturedEvents
            )
        } else {

            // In the connect sequence, P2PE status comes first, then PED config, then device
            // capabilities, then battery status.
            givenConnectionState(
                state,
                MiuraConnectionStatus.FETCHING_P2PE_STATUS_INFO,
                action
            ) {
                StateMachineResult(
                    state.copy(
                        connectionData = state.connectionData.copy(p2PEStatus = action.p2PEStatus)
                    ),
                    listOf(MiuraCommands.GetPEDConfigInfo())
                )
            }
        }


    private fun terminalDeviceCapabilities(state: MiuraData, action: MiuraActions.DeviceCapabilities) =
            givenConnectionState(
                    state,
                    MiuraConnectionStatus.GET_DEVICE_CAPABILITIES,
                    action) {
                StateMachineResult(
                    state.copy(
                        connectionData = state.connectionData.copy(deviceCapabilities = action.deviceCapabilities)
                    ),
                    listOf(MiuraCommands.GetBatteryStatusInfo())
                )
            }

    /**
     * Clearing the counter makes the next connected battery report count from 1 again.
     */
    private fun restartTerminalStatusChecks(state: MiuraData): StateMachineResult<MiuraData> {
        return StateMachineResult(
            state.copy(
                    connectionData = state.connectionData.copy(
                            statusUpdateChecks = null
                    )
            ),
            listOf(MiuraCommands.DelayGetBatteryStatusInfo(state.statusUpdateCheckDelay))
        )
    }

    private fun transactionCompleted(state: MiuraData, action: TransactionCommands.TransactionCompleted) =
        givenIsMiuraTerminal(action.terminal, state) {
            // The transaction data is cleared so later card events find no transaction in
            // progress.
            StateMachineResult(
                state.copy(transactionData = null),
                listOf(MiuraCommands.TransactionCompleted(action.transactionResult))
            )
        }

    private fun terminalBatteryStatus(
        state: MiuraData,
        action: MiuraActions.BatteryStatusInfo
    ): StateMachineResult<MiuraData> {
        return when (state.connectionData.connectionStatus) {

            MiuraConnectionStatus.CONNECTED -> {
                // Count this battery report. A null counter restarts at 1. The stored value wraps
                // with modulo, so a zero totalStatusUpdateChecksRequired throws
                // ArithmeticException. Example with 3 required: null gives 1, then 2, then 3,
                // which is stored as 0.
                val connectionChecks = (state.connectionData.statusUpdateChecks ?: 0) + 1
                val updatedState = state.copy(
                        connectionData = state.connectionData.copy(
                                batteryStatus = action.batteryStatus,
                                statusUpdateChecks = connectionChecks % state.totalStatusUpdateChecksRequired
                        )
                )
                Logger.i(tag, "Check if we should stay connected: $connectionChecks >= ${state.totalStatusUpdateChecksRequired} && ${!action.batteryStatus.shouldStayConnected}")

                // This compares the unwrapped count, so the disconnect can only happen on the
                // report that completes a cycle. Example with 3 required: the third report
                // disconnects if the battery says not to stay connected; otherwise polling
                // continues.
                if (connectionChecks >= state.totalStatusUpdateChecksRequired && !action.batteryStatus.shouldStayConnected) {
                    StateMachineResult(updatedState, listOf(MiuraCommands.DisconnectTerminal()))
                } else {
                    StateMachineResult(
                        updatedState,
                        listOf(
                            MiuraCommands.DelayGetBatteryStatusInfo(state.statusUpdateCheckDelay),
                            TerminalActions.TerminalInfoUpdated(terminalInfo(updatedState))
                        )
                    )
                }
            }
            else -> givenConnectionState(
                    state,
                    MiuraConnectionStatus.GET_BATTERY_STATUS,
                    action
            ) {
                StateMachineResult(
                    state.copy(
                        connectionData = state.connectionData.copy(batteryStatus = action.batteryStatus)
                    ),
                    listOf(MiuraCommands.DelayGetBatteryStatusInfo(state.statusUpdateCheckDelay))
                )
            }
        }
    }

    private fun terminalUpdate(state: MiuraData, action: TerminalCommands.PerformUpdate) =
            givenIsMiuraTerminal(action.terminal, state) {
                StateMachineResult(
                    state,
                    listOf(MiuraCommands.PerformUpdate(action.updateFiles))
                )
            }

    private fun cardTapped(state: MiuraData, action: MiuraActions.CardTapped): StateMachineResult<MiuraData> =
        when {
            // Late taps with no transaction in progress are ignored, not treated as errors.
            state.transactionData == null -> {
                this.ignoredAction(
                        state,
                        action,
                        ignoreReason = "iOS returns a MiuraActions.CardTapped with invalid TLV after cancelling while waiting for card"
                )
            }
            // A tap is ignored once a card has been provided and the step has moved past
            // requesting presentation.
            state.transactionData.transactionStep != OnoMiuraTransactionStep.REQUEST_CARD_PRESENTATION &&
                    state.transactionData.cardProvidedMode != null -> {
                this.ignoredAction(
                        state,
                        action,
                        ignoreReason = OnoMiuraStatusMessages.cardAlreadyPresented(state.transactionData.transactionStep)
                )
            }
            // An empty TLV gives no card data to authorize, so the terminal is hard reset.
            action.tlv.value.isEmpty() -> {
                hardResetFromBadState(
                        state,
                        TerminalError.InvalidTLV(null)
                )
            }
            // A TLV starting with "E5" (any case) records NFC as the provided mode but leaves the
            // step unchanged. It then raises a fallback.
            action.tlv.value.startsWith("E5", ignoreCase = true) -> {
                StateMachineResult(
                        state.copy(
                                transactionData = state.transactionData.copy(
                                        cardProvidedMode = PresentationMode.NFC
                                )
                        ),
                        listOf(
                                TransactionActions.TransactionFallback(
                                        "NFC declined, try using the CHIP",
                                        PresentationMode.NFC
                                )
                        )
                )
            }
            else -> {
                // This is null when no decoder service is set or the tag is absent. Authorization
                // then goes ahead without a masked PAN.
                val maskedPan =
                        OnoSDK.tlvDecoderService
                            ?.extractHexStringFromTLV(action.tlv.value, "DFAE5A")
                            ?.let { SensitiveString(it) }
                // Setting AUTHORIZING here is what later makes an abort send its authorizing flag
                // as true.
                StateMachineResult(
                        state.copy(
                                transactionData = state.transactionData.copy(
                                        transactionStep = OnoMiuraTransactionStep.AUTHORIZING,
                                        cardProvidedMode = PresentationMode.NFC
                                )
                        ),
                        listOf(
                                TransactionActions.CardPresented(
                                        PresentationMode.NFC,
                                        "Processing payment"
                                ),
                                TransactionActions.TransactionProcessing(),
                                TransactionActions.AuthorizationData(
                                        action.tlv,
                                        null,
                                        maskedPan
                                ),
                                MiuraCommands.DisplayText(OnoMiuraText.PROCESSING)
                        )
                )
            }
        }

    private fun startTransactionFailed(
        state: MiuraData,
        action: MiuraActions.StartTransactionFailed
    ): StateMachineResult<MiuraData> {
        return when (action.transactionError) {
            OnoMiuraTransactionError.USER_CANCELLED -> StateMachineResult(
                    state,
                    listOf(
                            TransactionActions.TransactionCancelled(
                                    Manufacturer.MIURA,
                                    Messages.Error.TRANSACTION_CANCELLED_BY_USER.translated()
                            )
                    )
            )
            OnoMiuraTransactionError.TRANSACTION_FAILED_EMV, OnoMiuraTransactionError.TRANSACTION_FAILED_NFC, OnoMiuraTransactionError.CONTACTLESS_ABORT_NON_MIURA_SDK_APP_SELECTED -> {
                // When a non-SDK contactless app is selected, only insertion is offered. Other NFC
                // failures derive the mode from the current presentation mode.
                val cardPromptMode =
                    if (action.transactionError == OnoMiuraTransactionError.CONTACTLESS_ABORT_NON_MIURA_SDK_APP_SELECTED) CardPromptMode.INSERT_ONLY
                    else CardPromptMode.fallbackCardPromptMode(action.cardPresentationMode, PresentationMode.NFC)
                performFallback(state, "NFC read failed", PresentationMode.NFC, cardPromptMode)
            }
            OnoMiuraTransactionError.CONTACTLESS_ABORT_BY_CARD_INSERT -> {
                // A card inserted during contactless restarts the transaction in insert-only mode.
                // The mode is also stored so a later fallback restart reuses it.
                givenNonNullTransactionData(
                    state,
                    action,
                    OnoMiuraStatusMessages.transactionErrorButNoTransactionDataPresent(OnoMiuraTransactionError.CONTACTLESS_ABORT_BY_CARD_INSERT)
                ) { transactionData ->
                    StateMachineResult(
                        state.copy(transactionData = transactionData.copy(cardAskingMode = CardPromptMode.INSERT_ONLY)),
                        listOf(
                            MiuraActions.StartTransaction(
                                transactionData.transactionAmount,
                                transactionData.transactionCurrency,
                                CardPromptMode.INSERT_ONLY
                            )
                        )
                    )
                }
            }
            OnoMiuraTransactionError.TRANSACTION_FAILED_EMV_WITHOUT_COMPLETION -> {
                // The card data reports the transaction step for this error
                ignoredAction(state, action, ignoreReason = "The CardData will trigger the right transaction step and report the state correctly.")
            }
            // A timeout or missing card is reported as a cancellation carrying TimedOut details,
            // not as an error.
            OnoMiuraTransactionError.TIMED_OUT, OnoMiuraTransactionError.NO_CARD -> {
                val timedOut = TimedOut.AwaitingCard(null)
                StateMachineResult(
                        state,
                        listOf(
                                TransactionActions.TransactionCancelled(
                                        Manufacturer.MIURA,
                                        timedOut.userDescription,
                                        timedOut
                                )
                        )
                )
            }
            else -> {
                // Any other or null error resets the terminal. The error name is reported, or
                // "Unknown" when it is null.
                hardResetFromBadState(state, TerminalError.DeviceReset(mapOf("MiuraError" to (action.transactionError?.name ?: "Unknown"))))
            }
        }
    }

    private fun hardResetFromBadState(state: MiuraData, error: ErrorDetails): StateMachineResult<MiuraData> {
        // The same error action goes into both lists passed to HardReset. Only the first list also
        // disconnects the terminal.
        val capturedError = TransactionActions.TransactionErrorOccurred(error, Manufacturer.MIURA, true)

        // Transaction data is always dropped on a hard reset.
        return StateMachineResult(
            state.copy(
                transactionData = null
            ),
            listOf(
                MiuraCommands.HardReset(
                    listOf(
                        capturedError,
                        MiuraCommands.DisconnectTerminal()
                    ),
                    listOf(capturedError))
            )
        )
    }

    private fun continueStartFallbackTransaction(state: MiuraData): StateMachineResult<MiuraData> {
        // The restart reuses the stored amount, currency and prompt mode. Without transaction data
        // an error is raised instead.
        return state.transactionData?.let { transactionData ->
            StateMachineResult(
                state,
                listOf(MiuraActions.StartTransaction(transactionData.transactionAmount, transactionData.transactionCurrency, transactionData.cardAskingMode))
            )
        } ?: run {
            transactionError(
                state,
                TransactionErrorDetails.TransactionInfoMissing("New transaction initialization failed after aborting the old transaction because the MiuraTransactionData is NULL")
            )
        }
    }

    private fun startTransaction(state: MiuraData, action: TransactionCommands.StartTransaction) =
            givenIsMiuraTerminal(action.terminal, state) {
                StateMachineResult(
                    state,
                    listOf(MiuraActions.StartTransaction(action.amount, action.currency, action.cardPromptMode))
                )
            }

    companion object {
        private val tag = OnoMiuraUtils.loggingTag("MiuraStateMachine")
    }
}
