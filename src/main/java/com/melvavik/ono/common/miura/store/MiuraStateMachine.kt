package com.melvavik.ono.common.miura.store

import com.melvavik.ono.common.bluetooth.enums.BluetoothState
import com.melvavik.ono.common.bluetooth.store.BluetoothActions
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.miura.OnoMiuraStatusMessages
import com.melvavik.ono.common.miura.OnoMiuraUtils
import com.melvavik.ono.common.miura.enums.MiuraConnectionStatus
import com.melvavik.ono.common.miura.enums.OnoMiuraTransactionStep
import com.melvavik.ono.common.modules.terminal.TerminalActions
import com.melvavik.ono.common.modules.terminal.TerminalCommands
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.transaction.TransactionActions
import com.melvavik.ono.common.modules.transaction.TransactionCommands
import com.melvavik.ono.common.modules.transaction.models.TerminalError
import com.melvavik.ono.common.queue.QueueActions
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.StateMachine
import com.melvavik.ono.common.store.StateMachineResult
import com.melvavik.ono.common.store.StoreData

object MiuraStateMachine : StateMachine<MiuraStateMachine.MiuraData> {

    val tag = OnoMiuraUtils.loggingTag("MiuraStateMachine")

    override val name: String = "Miura"
    /**
     * Each store starts from a default MiuraData, with no transaction data.
     */
    override val initialState: MiuraData = MiuraData()

    /**
     * Every action goes through this single dispatch. Each handler returns the next state plus
     * follow-up actions, and anything not listed falls to unhandledAction.
     */
    override fun consumeAction(storeData: StoreData, action: Action): StateMachineResult<MiuraData> {
        val state = castStoreData(storeData)
        val result = when (action) {
            is BluetoothActions.StateChanged -> bluetoothStateChanged(state, action)
            is BluetoothActions.DeviceDiscovered -> discoveredDevice(state, action)
            is BluetoothActions.DevicePaired -> devicePaired(state, action)
            is BluetoothActions.DevicePairingFailed -> devicePairingFailed(state, action)
            is BluetoothActions.DeviceIsPairing -> deviceBondChanged(state, action)
            is BluetoothActions.DeviceConnected -> deviceConnected(state, action)
            is BluetoothActions.UnpairingDevice -> deviceUnpairing(state, action)
            is TerminalCommands.PairTerminal -> pairingTerminal(state, action)
            is TerminalCommands.ConnectTerminal -> connectTerminal(state, action)
            is TerminalCommands.DisconnectTerminal -> disconnectTerminal(state, action)
            is MiuraActions.TerminalConnected -> terminalConnectedSuccessfully(state)
            is MiuraActions.TerminalDisconnected -> terminalDisconnectedSuccessfully(state, action)
            is MiuraActions.TerminalConnectionFailed -> terminalConnectionFailed(state, action)
            is MiuraActions.RestartTerminalStatusChecks -> restartTerminalStatusChecks(state)
            is TerminalCommands.TerminalConsideredIdle -> idleTerminal(state, action)
            is TerminalActions.SetTerminalConfig -> setTerminalConfig(state, action)
            is TerminalCommands.PerformUpdate -> terminalUpdate(state, action)
            is TerminalActions.UpdateTerminalInfo -> updateTerminalInfo(state, action)

            is MiuraActions.KeyPressed -> keyPressed(state, action)
            is MiuraActions.KeypadStatus -> keypadStatus(state, action)
            is MiuraActions.CardData -> handleCardDataEvent(state, action)
            is MiuraActions.CardDataEventsEnabled -> cardDataEventsEnabled(state, action)
            is MiuraActions.ProcessTransactionCardData -> processTransactionCardData(state, action)
            is MiuraActions.DeviceStatusChange -> deviceStatusChanged(state, action)
            is MiuraActions.TextDisplayedSuccessfully -> textDisplayedSuccessfully(state, action)
            is MiuraActions.TextDisplayFailed -> textDisplayFailed(state, action)

            is TerminalCommands.GetKeyCheckValues -> handleGetKeyCheckValues(state, action)
            is TerminalCommands.GetRkiData -> getP2PEFiles(state, action)
            is MiuraActions.RkiFiles -> processRkiFiles(state, action)
            is TerminalCommands.ProcessRkiServerResponse -> injectKeys(state, action)
            is MiuraActions.KeyInjectionSuccessful -> successKeyInjection(state)
            is TerminalCommands.RkiError -> handleRkiError(state, action)

            is MiuraActions.DeviceCapabilities -> terminalDeviceCapabilities(state, action)
            is MiuraActions.GetDeviceCapabilitiesFailed -> terminalDeviceCapabilitiesFailed(state)
            is MiuraActions.P2PEStatusInfo -> terminalP2PEStatus(state, action)
            is MiuraActions.PEDConfigInfo -> terminalPEDConfig(state, action)
            is MiuraActions.BatteryStatusInfo -> terminalBatteryStatus(state, action)
            is MiuraActions.GetBatteryStatusFailed -> terminalBatteryStatusFailed(state)
            is MiuraActions.SoftwareInfo -> terminalSoftwareInfo(state, action)
            is MiuraActions.GettingFileFromPed -> gettingFileFromPed(state, action)
            is MiuraActions.GetFileProgress -> readingFileFromCardMachineProgress(state, action)
            is MiuraActions.WritingFileToPed -> startWritingFileToCardMachine(state, action)

            is TransactionCommands.AbortTransaction -> abortTransaction(state, action)
            is MiuraActions.AbortTransaction -> abortMiuraTransaction(state, action)
            is MiuraActions.TransactionAborted -> transactionAborted(state)
            is MiuraActions.UnableToAbortTransaction -> unableToAbort(state)

            is TerminalCommands.RequestTipAmount -> doYouWantToTip(state, action)
            is TerminalCommands.AbortTipEntry -> abortTippingProcess(state)
            is MiuraActions.TipAmountEntered -> tipAmountProvided(state, action)
            is MiuraActions.TipRequestAborted -> tipEntryFailed(state, action)

            is TransactionCommands.StartTransaction -> startTransaction(state, action)
            is MiuraActions.StartTransaction -> startMiuraTransaction(state, action)
            is MiuraActions.StartTransactionFailed -> startTransactionFailed(state, action)
            is MiuraActions.AwaitingCard -> awaitingCardPresentation(state, action)

            is MiuraActions.ContinueInitialization -> continueStartFallbackTransaction(state)
            is MiuraActions.CardSwiped -> cardSwiped(state, action)
            is MiuraActions.CardTapped -> cardTapped(state, action)
            is MiuraActions.CardInserted -> cardInserted(state, action)
            is MiuraActions.EmvFailed -> emvFailed(state, action)
            is MiuraActions.PinDataProvided -> pinDataProvided(state, action)
            is MiuraActions.PinEntryCancelledOrTimeout -> pinEntryCancelled(state)
            is TransactionCommands.SubmitArpc -> processArpc(state, action)
            is MiuraActions.ArpcFailed -> arpcProcessingFailed(state, action)
            is MiuraActions.ArpcProcessResult -> processFinalization(state, action)
            is TransactionCommands.SignatureRequired -> signatureRequired(state, action)
            is TransactionCommands.SubmitSignature -> processingSignature(state, action)
            is TransactionCommands.TransactionCompleted -> transactionCompleted(state, action)

            is MiuraActions.AsyncProcessException -> handleAsyncException(state, action)
            is MiuraActions.MiuraStartTimeout -> actionStayedUnstarted(state, action)
            is MiuraActions.MiuraExecutionTimeout -> miuraCommandExecutionTimeout(state, action)

            is MiuraActions.UnknownKeyPressed -> ignoredAction(state, action)
            is QueueActions.StartTimeout -> startTimeout(state, action)
            is QueueActions.ExecutionTimeout -> executionTimeout(state, action)
            is QueueActions.ServiceBusy -> serviceBusy(state, action)
            is TransactionActions.MaybePinEntryTimeout -> pinTimeout(state, action)

            else -> unhandledAction (state, action)
        }

        return result
    }

    /**
     * Turning Bluetooth off drops every queued Miura command, because none of them can reach the
     * terminal. Other Bluetooth states change nothing here.
     */
    private fun bluetoothStateChanged (state: MiuraData, action: BluetoothActions.StateChanged): StateMachineResult<MiuraData> =
        when (action.state) {
            BluetoothState.STATE_OFF ->
                StateMachineResult(
                    state = state,
                    commands = listOf(MiuraCommands.ClearAllMiuraCommands("Bluetooth turned off"))
                )

            else -> StateMachineResult(state)
        }

    /**
     * An idle terminal is disconnected. The disconnect is routed through givenIsMiuraTerminal with
     * the idle action's terminal.
     */
    private fun idleTerminal (state: MiuraData, idleAction: TerminalCommands.TerminalConsideredIdle): StateMachineResult<MiuraData> =
        givenIsMiuraTerminal(idleAction.terminal, state) { StateMachineResult(state, listOf(MiuraCommands.DisconnectTerminal())) }

    private fun awaitingCardPresentation (state: MiuraData, action: MiuraActions.AwaitingCard): StateMachineResult<MiuraData> =
        when {
            // The terminal is now waiting for a card, but ICC data from an inserted card is
            // already held.
            state.transactionData?.cardData?.isIccCardData == true ->
                when {
                    // transactionData is non-null here because the check above matched. If tapping
                    // is allowed, the stale insert is only logged, and the wait for a new card
                    // goes on.
                    state.transactionData!!.cardAskingMode.canTapCard() -> ignoredAction(state, action, OnoMiuraStatusMessages.STARTED_TRAN_WITH_CARD_INSERTED)
                    // In swipe-only mode the held ICC data is not used, and the wait is reported
                    // upward.
                    state.transactionData!!.cardAskingMode.isSwipeOnly() -> StateMachineResult(state, listOf(TransactionActions.AwaitingCard(action.message)))
                    else -> StateMachineResult(state, listOf(MiuraActions.ProcessTransactionCardData()))
                }
            else -> StateMachineResult(state, listOf(TransactionActions.AwaitingCard(action.message)))
        }

    private fun unhandledAction(state: MiuraData, action: Action): StateMachineResult<MiuraData> =
        when {
            // Only actions declared in MiuraActions are treated as failures. Actions from other
            // modules that this machine does not handle pass through with the state unchanged.
            action.enclosingClassName != MiuraActions::class.simpleName -> StateMachineResult(state)

            // While a transaction is open, an unhandled Miura action fails the transaction rather
            // than being dropped. The queue-busy text names both commands, as "currentCommand=A,
            // attemptedCommand=B".
            state.transactionData != null ->
                when (action) {
                    is MiuraActions.MiuraStartTimeout -> transactionError(state, TerminalError.Queue.StartTimeout(action.command.name))
                    is MiuraActions.MiuraExecutionTimeout -> transactionError(state, TerminalError.Queue.ExecutionTimeout(action.command.name))
                    is MiuraActions.MiuraServiceBusy -> transactionError(state,
                        TerminalError.Queue.ServiceBusy("currentCommand=${action.currentCommand},"
                                +
                                " attemptedCommand=${action.attemptedCommand}"))
                    else -> transactionError(state, TerminalError.UnhandledAction("Unhandled action $action occurred during transaction processing", action))
                }

            // While connecting, the same kind of action fails the connection attempt instead.
            // Outside a transaction or connection it is ignored.
            state.connectionData.connectionStatus in MiuraConnectionStatus.connectingSteps ->
                StateMachineResult(state, listOf(MiuraActions.TerminalConnectionFailed("Unhandled action $action occurred during connection")))

            else -> StateMachineResult(state)
        }

    /**
     * Logs a warning and returns the state unchanged. When fullName is null, the action itself is
     * printed.
     */
    private fun ignoredAction (state: MiuraData, action: Action, ignoreReason: String = "No reason specified"): StateMachineResult<MiuraData> {
        Logger.w(tag(), "Ignored action: ${action.fullName ?: action} because: $ignoreReason")
        return StateMachineResult(state)
    }

    /**
     * Without a battery reading the session is not kept. The terminal is disconnected, and the
     * state is left as it is.
     */
    private fun terminalBatteryStatusFailed(state: MiuraData): StateMachineResult<MiuraData> =
         StateMachineResult(state, listOf(MiuraCommands.DisconnectTerminal()))

    /**
     * Failing to abort is only logged, with the full state for diagnosis. No state or further
     * action changes.
     */
    private fun unableToAbort(state: MiuraData): StateMachineResult<MiuraData> {
        Logger.e(tag(), "Unable to abort the transaction, current state is:\n\t$state")
        return StateMachineResult(state)
    }

    private fun abortTippingProcess(state: MiuraData): StateMachineResult<MiuraData> =
        when (state.transactionData?.transactionStep) {
            // Tipping has its own transaction data, which is dropped entirely. TipRequestAborted
            // reports the merchant cancel to the rest of the flow.
            OnoMiuraTransactionStep.TIPPING ->
                StateMachineResult(
                    state = state.copy(transactionData = null),
                    commands = listOf(MiuraActions.TipRequestAborted("Tip request aborted by a merchant"))
                )

            // The transaction start is still running. It is marked as a normal abort, not an
            // ongoing abort attempt. The queue is cleared before the abort command is issued, so
            // the abort follows any commands cleared by it.
            OnoMiuraTransactionStep.PROCESSING_START_TRANSACTION ->
                StateMachineResult(
                    state = state.copy(
                        transactionData = state.transactionData!!.copy(abortMode = AbortMode(isTryingToAbort = false, normalAbort = true))
                    ),
                    commands = listOf(
                        MiuraCommands.ClearAllMiuraCommands(OnoMiuraStatusMessages.ABORTING_TIP_REQUEST.toString()),
                        MiuraCommands.AbortTransaction(OnoMiuraStatusMessages.ABORTING_TIP_REQUEST, false)
                    )
                )
            else ->  StateMachineResult(state)
        }

    /**
     * Pairing has no Miura-specific work, so the state stays the same.
     */
    private fun pairingTerminal(state: MiuraData, action: TerminalCommands.PairTerminal): StateMachineResult<MiuraData> =
        givenIsMiuraTerminal(action.terminal, state) { StateMachineResult(state) }

    private fun updateTerminalInfo(state: MiuraData, action: TerminalActions.UpdateTerminalInfo): StateMachineResult<MiuraData> =
        when {
            // This applies only to a Miura terminal that is already CONNECTED. Any other terminal,
            // or a Miura one in another connection status, leaves the state unchanged.
            action.manufacturer == Manufacturer.MIURA && state.connectionData.connectionStatus == MiuraConnectionStatus.CONNECTED ->
                StateMachineResult(
                state.copy(isUpdating = true),
                listOf(
                    MiuraCommands.ShowIdleTextOnSchedule(state.updateCompleteLengthSeconds * 1000L),
                    MiuraActions.RestartTerminalStatusChecks(),
                    MiuraCommands.GetPEDConfigInfo(),
                    MiuraCommands.GetTerminalSoftwareInfo()
                )
            )
            else -> StateMachineResult(state)
        }

}
