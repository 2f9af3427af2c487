package com.melvavik.ono.common.miura.store

import com.melvavik.ono.common.bluetooth.store.BluetoothActions
import com.melvavik.ono.common.bluetooth.store.BluetoothCommands
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.miura.OnoMiuraUtils
import com.melvavik.ono.common.miura.enums.MiuraConnectionStatus
import com.melvavik.ono.common.miura.enums.OnoMiuraButton
import com.melvavik.ono.common.miura.enums.OnoMiuraTransactionStep
import com.melvavik.ono.common.miura.models.OnoMiuraText
import com.melvavik.ono.common.miura.service.miura.MiuraCommandType
import com.melvavik.ono.common.modules.terminal.TerminalActions
import com.melvavik.ono.common.modules.terminal.TerminalCommands
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.timing.ActivityTimelineActions
import com.melvavik.ono.common.modules.timing.enums.ActivityEventName
import com.melvavik.ono.common.modules.timing.models.ActivityEvent
import com.melvavik.ono.common.modules.transaction.TransactionActions
import com.melvavik.ono.common.modules.transaction.models.Cancelled
import com.melvavik.ono.common.modules.transaction.models.TerminalError
import com.melvavik.ono.common.store.StateMachine
import com.melvavik.ono.common.store.StateMachineResult
import com.melvavik.ono.common.utils.Messages

class MiuraStateMachine : StateMachine<MiuraStateMachine.MiuraData> {
    companion object {
        private val tag = OnoMiuraUtils.loggingTag("MiuraStateMachine")
    }

    // Bluetooth

    private fun deviceUnpairing(state: MiuraData, action: BluetoothActions.UnpairingDevice): StateMachineResult<MiuraData> {
        // Only the terminal currently being connected is marked unpaired. Unpairing any other
        // address leaves state unchanged.
        return if (state.connectionData.connectingTerminal?.address == action.deviceAddress) StateMachineResult(
            state.copy(connectionData = state.connectionData.copy(connectingTerminal = state.connectionData.connectingTerminal?.copy(isPaired = false)))
        ) else StateMachineResult(state)
    }

    private fun deviceConnected(state: MiuraData, action: BluetoothActions.DeviceConnected): StateMachineResult<MiuraData> {
        val deviceIsMiura = OnoMiuraUtils.isMiuraDevice(action.device)
        val deviceIsConnectingTerminal = state.connectionData.connectingTerminal?.address == action.device.address
        return if (deviceIsMiura && deviceIsConnectingTerminal) StateMachineResult(
            state.copy(connectionData = state.connectionData.copy(isDeviceConnected = true))
        ) else StateMachineResult(state)
    }

    private fun deviceBondChanged(state: MiuraData, action: BluetoothActions.DeviceIsPairing): StateMachineResult<MiuraData> {
        val deviceIsMiura = OnoMiuraUtils.isMiuraDevice(action.device)
        // A null connecting terminal counts as not paired, so no abort or unpair is started.
        val deviceIsPaired = state.connectionData.connectingTerminal?.isPaired ?: false
        val deviceIsConnectingTerminal = state.connectionData.connectingTerminal?.address == action.device.address
        // A bond change is only acted on for the Miura terminal being connected that is already
        // marked as paired. Any other device leaves state unchanged.
        return if (deviceIsMiura && deviceIsConnectingTerminal && deviceIsPaired) {
            StateMachineResult(
                state, commands = listOf(
                    // Abort the pairing and unpair the terminal before failing the connection
                    BluetoothCommands.AbortDevicePairing(action.device.address),
                    BluetoothCommands.UnpairDevice(action.device.address),
                    MiuraActions.TerminalConnectionFailed(Messages.Error.DEVICE_NOT_PAIRED, false)
                )
            )
        } else {
            StateMachineResult(state)
        }
    }

    private fun miuraCommandExecutionTimeout(state: MiuraData, action: MiuraActions.MiuraExecutionTimeout): StateMachineResult<MiuraData> {
        return when(action.command) {
            MiuraCommandType.CONNECT_TERMINAL -> StateMachineResult(
                state, commands = listOf(TerminalActions.ConnectionError("Connection timeout"))
            )
            // A tip step that times out takes the same abort path as a tip step that fails to
            // start or throws. Only the reason text differs.
            MiuraCommandType.DO_YOU_WANT_TO_TIP,
            MiuraCommandType.TIP_AMOUNT_ENTRY -> StateMachineResult(
                state, commands = listOf(MiuraActions.TipRequestAborted(reason = "Tip request execution timed out"))
            )
            else -> unhandledAction(state, action)
        }
    }

    // Connection

    private fun terminalDeviceCapabilitiesFailed(state: MiuraData): StateMachineResult<MiuraData> {
        return state.connectionData.connectingTerminal?.let {
            // Abort the pairing and unpair the connecting terminal before failing the connection
            StateMachineResult(
                state, commands = listOf(
                    BluetoothCommands.AbortDevicePairing(it.address),
                    BluetoothCommands.UnpairDevice(it.address),
                    MiuraActions.TerminalConnectionFailed(Messages.Error.DEVICE_NOT_PAIRED, false)
                )
            )
        }
            ?: run {
                // Without a connecting terminal there's no address to unpair, so ask for a re-pair instead
                Logger.e(tag, "terminalDeviceCapabilitiesFailed: the connecting terminal was NULL, thus couldn't automatically unpair it.")
                // This path sets retry to true, unlike the unpair path, which fails with retry
                // false.
                StateMachineResult(
                    state, commands = listOf(
                        MiuraActions.TerminalConnectionFailed(Messages.Internal.REPAIR_TERMINAL, retry = true)
                    )
                )
            }
    }

    //region CallbackEvents

    private fun textDisplayedSuccessfully(state: MiuraData, action: MiuraActions.TextDisplayedSuccessfully): StateMachineResult<MiuraData> {
        // The pair holds the transaction reference first and the transaction state second.
        val completedTransactionData = action.shownText.completedTransactionData
        return if (completedTransactionData == null) {
            StateMachineResult(
                state, commands = listOf(
                    // For displaying text that's not related to a transaction
                    MiuraCommands.ShowIdleTextOnSchedule(action.shownText.clearAfterMillis)
                )
            )
        } else {
            // Both branches schedule the return to idle text. A completed transaction also reports
            // that its completed screen was shown, listed before the idle text.
            StateMachineResult(
                state, commands = listOf(
                    // For displaying text for a completed transaction
                    TransactionActions.CompletedScreenShownOnTerminal(
                        txRef = completedTransactionData.first,
                        transactionState = completedTransactionData.second
                    ),
                    MiuraCommands.ShowIdleTextOnSchedule(action.shownText.clearAfterMillis)
                )
            )
        }
    }

    private fun textDisplayFailed(state: MiuraData, action: MiuraActions.TextDisplayFailed): StateMachineResult<MiuraData> {
        // A null transactionData falls to the else branch, so unrelated text failures only
        // schedule the idle text.
        return when (state.transactionData?.transactionStep) {
            // A display failure while asking for a tip aborts the tip request
            OnoMiuraTransactionStep.DO_YOU_WANT_TO_TIP -> StateMachineResult(
                state, commands = listOf(
                    MiuraActions.TipRequestAborted(reason = Messages.Error.GENERIC_TIP_ERROR)
                )
            )
            else -> StateMachineResult(
                state, commands = listOf(
                    // Go back to the idle text once the text's display time has passed
                    MiuraCommands.ShowIdleTextOnSchedule(action.text.clearAfterMillis)
                )
            )
        }
    }

    private fun actionStayedUnstarted(state: MiuraData, action: MiuraActions.MiuraStartTimeout): StateMachineResult<MiuraData> {
        return when (action.command) {
            // An idle session that never started needs no follow-up action.
            MiuraCommandType.IDLE_SESSION -> StateMachineResult(state) // Silently ignore
            MiuraCommandType.DO_YOU_WANT_TO_TIP,
            MiuraCommandType.TIP_AMOUNT_ENTRY -> StateMachineResult(
                state, commands = listOf(MiuraActions.TipRequestAborted(reason = "Tip request start timed out"))
            )
            else -> unhandledAction(state, action)
        }
    }

    /**
     * Every tip abort ends here and clears transactionData. After that a Cancel press finds no
     * step and is ignored.
     */
    private fun tipEntryFailed(state: MiuraData, action: MiuraActions.TipRequestAborted): StateMachineResult<MiuraData> {
        return StateMachineResult(
            state.copy(transactionData = null),
            commands = listOf(
                TerminalActions.TipRequestFailed(reason = action.reason)
            )
        )
    }

    private fun keypadStatus(state: MiuraData, action: MiuraActions.KeypadStatus): StateMachineResult<MiuraData> {
        return when (state.transactionData?.transactionStep) {
            OnoMiuraTransactionStep.TIP_AMOUNT_ENTRY -> {
                if (!action.isEnabled) {
                    // A keypad that reports disabled while the cardholder is typing the tip amount
                    // can't take input, so the whole terminal is hard reset instead of just
                    // aborting the tip request.
                    hardResetFromBadState(state, TerminalError.DeviceReset(null))
                } else {
                    // An enabled keypad at tip amount entry moves the step on to
                    // ENABLE_CARD_DATA_EVENTS. Later keypad or key events then fall outside both
                    // tip branches.
                    StateMachineResult(
                        state.copy(
                            transactionData = state.transactionData?.copy(
                                transactionStep = OnoMiuraTransactionStep.ENABLE_CARD_DATA_EVENTS
                            )
                        ),
                        commands = listOf(
                            MiuraCommands.EnableCardDataEvents()
                        )
                    )
                }
            }
            OnoMiuraTransactionStep.DO_YOU_WANT_TO_TIP -> {
                // Without a working keypad the cardholder can't answer the prompt, so the tip
                // request is aborted.
                if (!action.isEnabled) {
                    // abort tip request if keypad couldn't be enabled
                    StateMachineResult(
                        state,
                        commands = listOf(
                            MiuraActions.TipRequestAborted("Failed to enable the Keypad")
                        )
                    )
                } else {
                    // An enabled keypad while asking whether to tip needs no change. The step only
                    // moves when Accept or Cancel is pressed.
                    StateMachineResult(state)
                }
            }
            else -> StateMachineResult(state)
        }
    }

    private fun setTerminalConfig(state: MiuraData, action: TerminalActions.SetTerminalConfig): StateMachineResult<MiuraData> {
        // Both early returns leave tip settings unchanged and log no timeline event. A missing
        // custom configuration returns before the manufacturer is checked.
        val customConfig = action.config.customConfiguration ?: return StateMachineResult(state)
        if (action.manufacturer != Manufacturer.MIURA) return StateMachineResult(state)

        val updatedTipSettings = state.tipPromptSettings.updatedFromMap(customConfig)
        val appliedEvent = ActivityEvent(
            ActivityEventName.TERMINAL_SETTINGS_APPLIED,
            "Tip settings applied",
            color = "green"
        )
        // The timeline event is only sent when Miura settings were actually applied.
        return StateMachineResult(
            state = state.copy(tipPromptSettings = updatedTipSettings),
            commands = listOf(ActivityTimelineActions.EventOccurred(appliedEvent))
        )
    }

    //endregion CallbackEvents

    //region TipEvents

    private fun doYouWantToTip(state: MiuraData, action: TerminalCommands.RequestTipAmount): StateMachineResult<MiuraData> {
        return givenIsMiuraTerminal(action.terminal, state, DoYouWantToTip(state, action))
    }

    private fun tipAmountProvided(state: MiuraData, action: MiuraActions.TipAmountEntered): StateMachineResult<MiuraData> {
        // A zero amount is not reported. It resets the step and shows the same prompt again, and
        // this function has no limit on how often that repeats.
        return if (action.tipAmount == 0) {
            // A zero amount asks the cardholder for the tip amount again
            dispatchGetTipAmount(state)
        } else {
            StateMachineResult(
                state,
                commands = listOf(
                    // For non-zero amounts notify the callers with the entered amount
                    TerminalActions.TipAmountValue(amount = action.tipAmount)
                )
            )
        }
    }

    //endregion TipEvents

    //region MiuraDeviceEvents

    private fun keyPressed(state: MiuraData, action: MiuraActions.KeyPressed): StateMachineResult<MiuraData> {
        return when (action.button) {
            OnoMiuraButton.CANCEL_BUTTON -> handleCancelButtonPress(state, action)
            OnoMiuraButton.ACCEPT_BUTTON -> handleAcceptButtonPress(state, action)
            OnoMiuraButton.DELETE_BUTTON -> handleDeleteButtonPress(state, action)
            else -> ignoredAction(state, action, "Unhandled miura key was pressed")
        }
    }

    private fun handleCancelButtonPress(state: MiuraData, action: MiuraActions.KeyPressed): StateMachineResult<MiuraData> {
        val transactionStep = state.transactionData?.transactionStep
        // If the cancel button was pressed and no transaction has started then
        // there's nothing to do otherwise an abort needs to be attempted
        return when {
            // Without a transaction step there's nothing to abort.
            transactionStep == null -> ignoredAction(state, action, "There's nothing to cancel")
            transactionStep == OnoMiuraTransactionStep.DO_YOU_WANT_TO_TIP -> StateMachineResult(
                state, commands = listOf(
                    MiuraActions.TipRequestAborted(reason = "The cardholder refused to offer the tip")
                )
            )
            // Once the transaction is being authorised, a Cancel press on the reader is ignored,
            // so authorisation is never aborted from the device.
            transactionStep == OnoMiuraTransactionStep.SENDING_TO_YOCO -> ignoredAction(
                state,
                action,
                "abort from the reader not allowed when authorizing the transaction"
            )
            else -> StateMachineResult(
                state, commands = listOf(
                    MiuraActions.AbortTransaction(
                        cancelled = Cancelled.OnTerminal(Messages.Error.TRANSACTION_CANCELLED_BY_USER.translated()),
                        currentTransactionStep = transactionStep
                    )
                )
            )
        }
    }

    private fun handleAcceptButtonPress(state: MiuraData, action: MiuraActions.KeyPressed): StateMachineResult<MiuraData> {
        // If the Accept button was pressed while the cardholder is asked whether to tip then
        // ask for the tip amount, otherwise ignore it
        return when (state.transactionData?.transactionStep) {
            // Accept only matters while asking whether to tip. It then moves the flow to tip
            // amount entry.
            OnoMiuraTransactionStep.DO_YOU_WANT_TO_TIP -> dispatchGetTipAmount(state)
            else -> ignoredAction(state, action)
        }
    }

    private fun handleDeleteButtonPress(state: MiuraData, action: MiuraActions.KeyPressed): StateMachineResult<MiuraData> {
        // If the delete button was pressed during PIN entry then an attempt to
        // "backspace" the PIN characters is expected, otherwise ignore it
        return when (state.transactionData?.transactionStep) {
            // This branch is only reached with non-null transactionData, since the step matched.
            // Each delete lowers pinEventCount by one and reports the new length, so a count of 3
            // becomes 2 and sends PinDigitEntered(length = 2). At 0 or below, state is returned
            // unchanged and no event is sent, so the count never goes negative.
            OnoMiuraTransactionStep.ENTER_AND_CONFIRM_PIN -> state.transactionData.pinEventCount.let { pinEventCount ->
                if (pinEventCount <= 0) {
                    StateMachineResult(state)
                } else {
                    StateMachineResult(
                        state.copy(
                            transactionData = state.transactionData.copy(
                                pinEventCount = pinEventCount - 1
                            )
                        ),
                        commands = listOf(TransactionActions.PinDigitEntered(length = pinEventCount - 1))
                    )
                }
            }
            else -> ignoredAction(state, action)
        }
    }

    //endregion MiuraDeviceEvents

    private fun dispatchGetTipAmount(state: MiuraData): StateMachineResult<MiuraData> {
        // The step is set to TIP_AMOUNT_ENTRY before the prompt is sent, so the following keypad
        // status and key presses use the tip-entry branches. If transactionData is null it stays
        // null, but the prompt is still sent.
        return StateMachineResult(
            state.copy(
                transactionData = state.transactionData?.copy(
                    transactionStep = OnoMiuraTransactionStep.TIP_AMOUNT_ENTRY
                )
            ),
            commands = listOf(
                MiuraCommands.AskForTipAmount(
                    topLineIndex = state.tipPromptSettings.topLinePromptIndex,
                    secondLineIndex = state.tipPromptSettings.secondLinePromptIndex,
                    thirdLineIndex = state.tipPromptSettings.thirdLinePromptIndex,
                    maxIntegers = state.tipPromptSettings.maxNumIntDigits,
                    numFractionalDigits = state.tipPromptSettings.numFractalDigits,
                    numberPlaceHolder = state.tipPromptSettings.numberPlaceHolder
                )
            )
        )
    }

    /**
     * These progress handlers only update the connecting message and never change state.
     */
    private fun gettingFileFromPed(state: MiuraData, action: MiuraActions.GettingFileFromPed) = StateMachineResult(
        state,
        commands = listOf(TerminalActions.ConnectingMessageUpdated("Getting file ${action.fileNumber} of ${action.totalNumberOfFiles} from the Card Machine"))
    )

    private fun startWritingFileToCardMachine(state: MiuraData, action: MiuraActions.WritingFileToPed) = StateMachineResult(
        state,
        commands = listOf(TerminalActions.ConnectingMessageUpdated("Streaming file ${action.fileNumber} of ${action.totalNumberOfFiles} to the Card Machine"))
    )

    private fun readingFileFromCardMachineProgress(state: MiuraData, action: MiuraActions.GetFileProgress) = StateMachineResult(
        state,
        commands = listOf(TerminalActions.ConnectingMessageUpdated("Getting file (${action.fileNumber} of ${action.totalNumberOfFiles}): ${action.fileName} progress: ${action.progress}"))
    )

    private fun handleRkiError(state: MiuraData, action: TerminalCommands.RkiError): StateMachineResult<MiuraData> {
        return givenIsMiuraTerminal(action.terminal, state, DoYouWantToTipRkiError(state))
    }

    private fun handleAsyncException(state: MiuraData, action: MiuraActions.AsyncProcessException): StateMachineResult<MiuraData> {
        return when (action.failedProcessID) {
            MiuraCommandType.CONNECT_TERMINAL,
            MiuraCommandType.GET_BLUETOOTH_INFO,
            MiuraCommandType.GET_SOFTWARE_INFO,
            MiuraCommandType.GET_PED_CONFIG -> {
                // During the startup sequence there'll be a connection failure event if any of the
                // initial state request events fail
                return if (MiuraConnectionStatus.connectingSteps.contains(state.connectionData.connectionStatus)) {
                    StateMachineResult(
                        state, commands = listOf(
                            MiuraActions.TerminalConnectionFailed(action.failureReason)
                        )
                    )
                } else {
                    unhandledAction(state, action)
                }
            }
            MiuraCommandType.GET_DEVICE_CAPABILITIES -> {
                StateMachineResult(
                    state, commands = listOf(
                        MiuraActions.GetDeviceCapabilitiesFailed(action.failureReason)
                    )
                )
            }
            MiuraCommandType.GET_BATTERY_STATUS -> {
                StateMachineResult(
                    state, commands = listOf(
                        MiuraActions.GetBatteryStatusFailed(reason = action.failureReason)
                    )
                )
            }
            MiuraCommandType.GET_P2PE_STATUS -> {
                // The flag is the inverse of being in a connecting step. A P2PE status failure
                // during connection sends false, and the same failure after connection sends true.
                val retryInSeconds = !MiuraConnectionStatus.connectingSteps.contains(state.connectionData.connectionStatus)
                // The flag is set when the failure happens outside of the connecting steps
                StateMachineResult(
                    state, commands = listOf(
                        MiuraActions.GetP2PEStatusFailed(action.failureReason, retryInSeconds)
                    )
                )
            }
            MiuraCommandType.DISCONNECT_TERMINAL -> {
                StateMachineResult(
                    state, commands = listOf(
                        MiuraActions.TerminalDisconnected(reason = action.failureReason)
                    )
                )
            }
            MiuraCommandType.TIP_AMOUNT_ENTRY,
            MiuraCommandType.DO_YOU_WANT_TO_TIP -> {
                // Any failure during the tip asking flow aborts the tip request
                StateMachineResult(
                    state.copy(transactionData = null), commands = listOf(
                        MiuraActions.TipRequestAborted(reason = action.failureReason)
                    )
                )
            }
            MiuraCommandType.TERMINAL_KEY_INJECTION,
            MiuraCommandType.TERMINAL_GET_P2PE_FILES -> {
                // The failure text is listed before the RKI failure is reported.
                StateMachineResult(
                    state, commands = listOf(
                        MiuraCommands.DisplayText(OnoMiuraText.RKI_KEY_INJECTION_FAILED),
                        TerminalActions.RkiFailed(action.failureReason)
                    )
                )
            }
            else -> unhandledAction(state, action)
        }
    }
}
