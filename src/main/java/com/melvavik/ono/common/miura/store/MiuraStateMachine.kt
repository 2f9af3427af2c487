/*
 * Turns Bluetooth, terminal, transaction, queue and Miura reader actions into a new MiuraData plus
 * a list of follow-up actions and commands, without touching the reader itself. consumeAction
 * casts the store data, routes each action type to one handler, and each handler returns a
 * StateMachineResult. Several handlers emit MiuraActions that this same machine consumes again, so
 * connecting, aborting, tipping and card reading move forward one event at a time. Connection
 * progress is keyed on connectionStatus in ConnectionData and transaction progress on
 * transactionStep and AbortMode in TransactionData. Terminal commands go through
 * givenIsMiuraTerminal first, so commands for other manufacturers leave the state as it was.
 */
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
import com.melvavik.ono.common.bluetooth.store.BluetoothCommands
import com.melvavik.ono.common.miura.enums.OnoMiuraButton
import com.melvavik.ono.common.miura.models.OnoMiuraText
import com.melvavik.ono.common.miura.service.miura.MiuraCommandType
import com.melvavik.ono.common.modules.timing.ActivityTimelineActions
import com.melvavik.ono.common.modules.timing.enums.ActivityEventName
import com.melvavik.ono.common.modules.timing.models.ActivityEvent
import com.melvavik.ono.common.modules.transaction.models.Cancelled
import com.melvavik.ono.common.utils.Messages
import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.miura.enums.MiuraDeviceStatus
import com.melvavik.ono.common.miura.enums.OnoMiuraTransactionError
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.modules.transaction.enums.PresentationMode
import com.melvavik.ono.common.modules.transaction.models.TransactionErrorDetails
import com.melvavik.ono.common.models.unaryMinus
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.modules.transaction.models.RKIError
import com.melvavik.ono.common.modules.transaction.models.TimedOut
import com.melvavik.ono.common.bluetooth.enums.BluetoothBondState
import com.melvavik.ono.common.miura.models.OnoMiuraDeviceCapability
import com.melvavik.ono.common.miura.service.miura.IMiuraSDKService
import com.melvavik.ono.common.miura.service.update.UpdateUtils
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.ono.common.modules.terminal.enums.TerminalState
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.terminal.models.TerminalInfo
import com.melvavik.ono.common.queue.QueueCommand
import com.melvavik.ono.common.miura.models.OnoMiuraAccessory
import com.melvavik.ono.common.miura.models.OnoMiuraBatteryStatus
import com.melvavik.ono.common.miura.models.OnoMiuraMPI
import com.melvavik.ono.common.miura.models.OnoMiuraOS
import com.melvavik.ono.common.miura.models.OnoMiuraP2PEStatus
import com.melvavik.ono.common.miura.settings.TippingSettings
import com.melvavik.ono.common.miura.models.OnoMiuraCardData
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.models.Unclassified
import kotlin.jvm.internal.Ref

/**
 * Keeps no mutable state of its own. Every bit of progress lives in the MiuraData that is passed
 * in and returned, so one handler sees what earlier handlers did only through that value.
 */
object MiuraStateMachine : StateMachine<MiuraStateMachine.MiuraData> {

    val tag = OnoMiuraUtils.loggingTag("MiuraStateMachine")

    override val name: String = "Miura"
    /**
     * Starts with no connection status, three connection retries, no transaction, no terminal info
     * update in progress and the default tip prompt settings.
     */
    override val initialState: MiuraData = MiuraData()

    /**
     * Matches actions from the Bluetooth, terminal, transaction, queue and Miura modules by type.
     * Any type not listed, for example MiuraActions.MiuraServiceBusy, falls to unhandledAction,
     * which uses the current state to decide whether it fails a transaction, fails a connection,
     * or changes nothing.
     */
    override fun consumeAction(storeData: StoreData, action: Action): StateMachineResult<MiuraData> {
        val state = castStoreData(storeData)
        return when (action) {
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
    }

    /**
     * Only STATE_OFF has an effect: every queued Miura command is cleared, while connection and
     * transaction data are left as they are. Any other Bluetooth state returns the state
     * unchanged.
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
     * An idle Miura terminal is disconnected and the state is not changed. For any other
     * manufacturer, or a null terminal, givenIsMiuraTerminal returns the state unchanged and sends
     * no command.
     */
    private fun idleTerminal (state: MiuraData, idleAction: TerminalCommands.TerminalConsideredIdle): StateMachineResult<MiuraData> =
        givenIsMiuraTerminal(idleAction.terminal, state) { StateMachineResult(state, listOf(MiuraCommands.DisconnectTerminal())) }

    /**
     * When the reader starts waiting for a card, the choice depends on whether ICC card data is
     * already held, which means a card was in the slot. If no such data is held, the waiting
     * message is passed on. If it is held and tapping is allowed, the event is only logged. If the
     * mode is swipe only, the message is passed on. Any other mode goes straight to processing the
     * held card data, because no further presentation event will arrive.
     */
    private fun awaitingCardPresentation (state: MiuraData, action: MiuraActions.AwaitingCard): StateMachineResult<MiuraData> =
        when {
            state.transactionData?.cardData?.isIccCardData == true ->
                when {
                    state.transactionData!!.cardAskingMode.canTapCard() -> ignoredAction(state, action, OnoMiuraStatusMessages.STARTED_TRAN_WITH_CARD_INSERTED)
                    state.transactionData!!.cardAskingMode.isSwipeOnly() -> StateMachineResult(state, listOf(TransactionActions.AwaitingCard(action.message)))
                    else -> StateMachineResult(state, listOf(MiuraActions.ProcessTransactionCardData()))
                }
            else -> StateMachineResult(state, listOf(TransactionActions.AwaitingCard(action.message)))
        }

    /**
     * Decides what an action with no dedicated handler means. Actions that do not belong to
     * MiuraActions never change anything. A Miura action during a transaction ends that
     * transaction with an error. During the connecting steps it fails the connection. Otherwise it
     * is dropped.
     */
    private fun unhandledAction(state: MiuraData, action: Action): StateMachineResult<MiuraData> =
        when {
            // The check compares the action's enclosingClassName with the simple name of
            // MiuraActions. Actions from the transaction, terminal or Bluetooth modules therefore
            // return here with the state unchanged.
            action.enclosingClassName != MiuraActions::class.simpleName -> StateMachineResult(state)

            // Queue timeouts and busy reports are turned into specific TerminalError.Queue errors
            // that carry the command names. For example, a busy report becomes "currentCommand=X,
            // attemptedCommand=Y". Any other Miura action becomes UnhandledAction. In every case
            // transactionError clears transactionData.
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

            // The connection is only failed when the status is one of the connectingSteps. Once
            // CONNECTED, or before any connection attempt, a stray Miura action is ignored.
            state.connectionData.connectionStatus in MiuraConnectionStatus.connectingSteps ->
                StateMachineResult(state, listOf(MiuraActions.TerminalConnectionFailed("Unhandled action $action occurred during connection")))

            else -> StateMachineResult(state)
        }

    /**
     * Logs the action's fullName, or the action itself when that is null, together with the
     * reason, and returns the state unchanged. It is internal so that other code in the module can
     * ignore an action the same way.
     */
    internal fun ignoredAction (state: MiuraData, action: Action, ignoreReason: String = "No reason specified"): StateMachineResult<MiuraData> {
        Logger.w(tag(), "Ignored action: ${action.fullName ?: action} because: $ignoreReason")
        return StateMachineResult(state)
    }

    /**
     * When a battery status request fails, the terminal is disconnected and no state is changed
     * here.
     */
    private fun terminalBatteryStatusFailed(state: MiuraData): StateMachineResult<MiuraData> =
         StateMachineResult(state, listOf(MiuraCommands.DisconnectTerminal()))

    /**
     * Only logs the whole state at error level. The transaction data, including its step and abort
     * mode, stays as it was, so nothing is cancelled or reported.
     */
    private fun unableToAbort(state: MiuraData): StateMachineResult<MiuraData> {
        Logger.e(tag(), "Unable to abort the transaction, current state is:\n\t$state")
        return StateMachineResult(state)
    }

    /**
     * How a tip request is aborted depends on how far it has gone. At any step other than the two
     * tip steps, the command has no effect.
     */
    private fun abortTippingProcess(state: MiuraData): StateMachineResult<MiuraData> =
        when (state.transactionData?.transactionStep) {
            // While only the yes or no tip question is showing, no reader abort is sent: the
            // transaction data is dropped right away and TipRequestAborted is emitted.
            OnoMiuraTransactionStep.DO_YOU_WANT_TO_TIP ->
                StateMachineResult(
                    state = state.copy(transactionData = null),
                    commands = listOf(MiuraActions.TipRequestAborted("Tip request aborted by a merchant"))
                )

            // During amount entry the reader is really aborted. isAbortTipping is recorded first
            // so that the later TransactionAborted event, read in transactionAborted, clears the
            // data and reports TipRequestAborted instead of a cancelled transaction. The Miura
            // queue is cleared before the abort command is sent.
            OnoMiuraTransactionStep.TIP_AMOUNT_ENTRY ->
                StateMachineResult(
                    state = state.copy(
                        transactionData = state.transactionData!!.copy(abortMode = AbortMode(isAbortForNewTransaction = false, isAbortTipping = true))
                    ),
                    commands = listOf(
                        MiuraCommands.ClearAllMiuraCommands(OnoMiuraStatusMessages.ABORTING_TIP_REQUEST.toString()),
                        MiuraCommands.AbortTransaction(Unclassified.Aborted(OnoMiuraStatusMessages.ABORTING_TIP_REQUEST), false)
                    )
                )
            else ->  StateMachineResult(state)
        }

    /**
     * The pairing work is done by PairingTerminalUpdate, and only for a Miura terminal.
     */
    private fun pairingTerminal(state: MiuraData, action: TerminalCommands.PairTerminal): StateMachineResult<MiuraData> =
        givenIsMiuraTerminal(action.terminal, state, PairingTerminalUpdate(state))

    /**
     * Refreshes terminal info only for a Miura terminal that is already CONNECTED. The request
     * sets updatingTerminalInfo, schedules the idle text after updateCompleteLengthSeconds * 1000
     * ms (10 gives 10000), restarts the battery checks, and asks for PED config and software info.
     * The terminalPEDConfig and terminalSoftwareInfo handlers clear the flag once all parts have
     * arrived.
     */
    private fun updateTerminalInfo(state: MiuraData, action: TerminalActions.UpdateTerminalInfo): StateMachineResult<MiuraData> =
        when {
            action.manufacturer == Manufacturer.MIURA && state.connectionData.connectionStatus == MiuraConnectionStatus.CONNECTED ->
                StateMachineResult(
                state.copy(updatingTerminalInfo = true),
                listOf(
                    MiuraCommands.ShowIdleTextOnSchedule(state.updateCompleteLengthSeconds * 1000L),
                    MiuraActions.RestartTerminalStatusChecks(),
                    MiuraCommands.GetPEDConfigInfo(),
                    MiuraCommands.GetTerminalSoftwareInfo()
                )
            )
            else -> StateMachineResult(state)
        }



    // Bluetooth

    private fun deviceUnpairing(state: MiuraData, action: BluetoothActions.UnpairingDevice): StateMachineResult<MiuraData> {
        // Only the terminal being connected is affected: its isPaired is set to false so that a
        // later connection failure is not retried. An unpairing event for another address changes
        // nothing.
        return if (state.connectionData.connectingTerminal?.address == action.deviceAddress) StateMachineResult(
            state.copy(connectionData = state.connectionData.copy(connectingTerminal = state.connectionData.connectingTerminal?.copy(isPaired = false)))
        ) else StateMachineResult(state)
    }

    /**
     * Records that the Bluetooth link is up only when the device is a Miura and is the terminal
     * being connected. terminalConnectionFailed later reads this flag to choose between a refused
     * connection and a failed connect.
     */
    private fun deviceConnected(state: MiuraData, action: BluetoothActions.DeviceConnected): StateMachineResult<MiuraData> {
        val deviceIsMiura = OnoMiuraUtils.isMiuraDevice(action.device)
        val deviceIsConnectingTerminal = state.connectionData.connectingTerminal?.address == action.device.address
        return if (deviceIsMiura && deviceIsConnectingTerminal) StateMachineResult(
            state.copy(connectionData = state.connectionData.copy(bluetoothDeviceConnected = true))
        ) else StateMachineResult(state)
    }

    /**
     * A pairing event for the connecting Miura terminal that is already recorded as paired means
     * the bond is being renewed. So the pairing is aborted, the device is unpaired and the
     * connection fails with isStillPaired false, which stops the retries. Any other pairing event
     * changes nothing.
     */
    private fun deviceBondChanged(state: MiuraData, action: BluetoothActions.DeviceIsPairing): StateMachineResult<MiuraData> {
        val deviceIsMiura = OnoMiuraUtils.isMiuraDevice(action.device)
        val deviceIsPaired = state.connectionData.connectingTerminal?.isPaired ?: false
        val deviceIsConnectingTerminal = state.connectionData.connectingTerminal?.address == action.device.address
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

    /**
     * Only connect and tip commands get a specific outcome on an execution timeout: a connection
     * error, or an aborted tip request. Other commands go to unhandledAction, which may turn the
     * timeout into a transaction error or a connection failure.
     */
    private fun miuraCommandExecutionTimeout(state: MiuraData, action: MiuraActions.MiuraExecutionTimeout): StateMachineResult<MiuraData> {
        return when(action.command) {
            MiuraCommandType.CONNECT_TERMINAL -> StateMachineResult(
                state, commands = listOf(TerminalActions.ConnectionError("Connection timeout"))
            )
            MiuraCommandType.DO_YOU_WANT_TO_TIP,
            MiuraCommandType.TIP_AMOUNT_ENTRY -> StateMachineResult(
                state, commands = listOf(MiuraActions.TipRequestAborted(reason = "Tip request execution timed out"))
            )
            else -> unhandledAction(state, action)
        }
    }

    // Connection

    private fun terminalDeviceCapabilitiesFailed(state: MiuraData): StateMachineResult<MiuraData> {
        // Reads capabilities failing as a sign of a bad pairing. When a terminal is being
        // connected, it is unpaired and the connection fails with isStillPaired false, so no retry
        // is made.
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
                StateMachineResult(
                    state, commands = listOf(
                        MiuraActions.TerminalConnectionFailed(Messages.Internal.REPAIR_TERMINAL, isStillPaired = true)
                    )
                )
            }
    }

    //region CallbackEvents

    private fun textDisplayedSuccessfully(state: MiuraData, action: MiuraActions.TextDisplayedSuccessfully): StateMachineResult<MiuraData> {
        // completedTransactionData is a pair of the client transaction id and the transaction
        // state. When it is present, the completed screen is reported before the idle text is
        // scheduled. Either way, the idle text comes back after the shown text's clearAfterMillis.
        val completedTransactionData = action.shownText.completedTransactionData
        return if (completedTransactionData == null) {
            StateMachineResult(
                state, commands = listOf(
                    // For displaying text that's not related to a transaction
                    MiuraCommands.ShowIdleTextOnSchedule(action.shownText.clearAfterMillis)
                )
            )
        } else {
            StateMachineResult(
                state, commands = listOf(
                    // For displaying text for a completed transaction
                    TransactionActions.CompletedScreenShownOnTerminal(
                        clientTransactionId = completedTransactionData.first,
                        transactionState = completedTransactionData.second
                    ),
                    MiuraCommands.ShowIdleTextOnSchedule(action.shownText.clearAfterMillis)
                )
            )
        }
    }

    /**
     * The outcome depends only on the transaction step, not on which text failed. Outside the tip
     * question, the failure is treated like a finished display and the idle text is scheduled.
     */
    private fun textDisplayFailed(state: MiuraData, action: MiuraActions.TextDisplayFailed): StateMachineResult<MiuraData> {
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

    /**
     * A start timeout for an idle session is dropped without logging. A tip command that never
     * started aborts the tip request. Any other command goes to unhandledAction.
     */
    private fun actionStayedUnstarted(state: MiuraData, action: MiuraActions.MiuraStartTimeout): StateMachineResult<MiuraData> {
        return when (action.command) {
            MiuraCommandType.IDLE_SESSION -> StateMachineResult(state) // Silently ignore
            MiuraCommandType.DO_YOU_WANT_TO_TIP,
            MiuraCommandType.TIP_AMOUNT_ENTRY -> StateMachineResult(
                state, commands = listOf(MiuraActions.TipRequestAborted(reason = "Tip request start timed out"))
            )
            else -> unhandledAction(state, action)
        }
    }

    /**
     * Every tip abort ends here, whichever path raised it. The transaction data is cleared, so a
     * later tip or transaction starts fresh, and the reason is passed on as TipRequestFailed.
     */
    private fun tipEntryFailed(state: MiuraData, action: MiuraActions.TipRequestAborted): StateMachineResult<MiuraData> {
        return StateMachineResult(
            state.copy(transactionData = null),
            commands = listOf(
                TerminalActions.TipRequestFailed(reason = action.reason)
            )
        )
    }

    /**
     * The keypad result is read against the step that asked for it. While a transaction is
     * starting, a keypad that stayed disabled forces a hard reset of the reader. An enabled keypad
     * moves the step to ENABLE_CARD_DATA_EVENTS and sends the matching command. During the tip
     * question, only a failure matters. At other steps the result is ignored.
     */
    private fun keypadStatus(state: MiuraData, action: MiuraActions.KeypadStatus): StateMachineResult<MiuraData> {
        return when (state.transactionData?.transactionStep) {
            OnoMiuraTransactionStep.ENABLE_KEYPAD -> {
                if (!action.isEnabled) {
                    hardResetFromBadState(state, TerminalError.DeviceReset(null))
                } else {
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
                if (!action.isEnabled) {
                    // abort tip request if keypad couldn't be enabled
                    StateMachineResult(
                        state,
                        commands = listOf(
                            MiuraActions.TipRequestAborted("Failed to enable the Keypad")
                        )
                    )
                } else {
                    StateMachineResult(state)
                }
            }
            else -> StateMachineResult(state)
        }
    }

    /**
     * The config is ignored when it has no custom configuration or when it is not for MIURA, in
     * that order. Otherwise the tip settings are updated and a TERMINAL_SETTINGS_APPLIED event is
     * logged, even when the map has no tipping entry and the settings stay the same.
     */
    private fun setTerminalConfig(state: MiuraData, action: TerminalActions.SetTerminalConfig): StateMachineResult<MiuraData> {
        val customConfig = action.config.customConfiguration ?: return StateMachineResult(state)
        if (action.manufacturer != Manufacturer.MIURA) return StateMachineResult(state)

        val updatedTipSettings = state.tipPromptSettings.updatedFromMap(customConfig)
        val appliedEvent = ActivityEvent(
            ActivityEventName.TERMINAL_SETTINGS_APPLIED,
            "Tip settings applied",
            color = "green"
        )
        return StateMachineResult(
            state = state.copy(tipPromptSettings = updatedTipSettings),
            commands = listOf(ActivityTimelineActions.EventOccurred(appliedEvent))
        )
    }

    //endregion CallbackEvents

    //region TipEvents

    private fun doYouWantToTip(state: MiuraData, action: TerminalCommands.RequestTipAmount): StateMachineResult<MiuraData> {
        return givenIsMiuraTerminal(action.terminal, state, DoYouWantToTipUpdate(state, action))
    }

    /**
     * A tip of 0 sets the step back to TIP_AMOUNT_ENTRY and asks for the amount again. Any other
     * value, negative ones included, is reported as cents, and the transaction data is kept.
     */
    private fun tipAmountProvided(state: MiuraData, action: MiuraActions.TipAmountEntered): StateMachineResult<MiuraData> {
        return if (action.tipAmount == 0) {
            // A zero amount asks the cardholder for the tip amount again
            dispatchGetTipAmount(state)
        } else {
            StateMachineResult(
                state,
                commands = listOf(
                    // For non-zero amounts notify the callers with the entered amount
                    TerminalActions.TipAmountValue(tipAmountInCents = action.tipAmount)
                )
            )
        }
    }

    //endregion TipEvents

    //region MiuraDeviceEvents

    private fun keyPressed(state: MiuraData, action: MiuraActions.KeyPressed): StateMachineResult<MiuraData> {
        // Only cancel, accept and delete are acted on. Other keys are logged and ignored.
        return when (action.button) {
            OnoMiuraButton.CANCEL_BUTTON -> handleCancelButtonPress(state, action)
            OnoMiuraButton.ACCEPT_BUTTON -> handleAcceptButtonPress(state, action)
            OnoMiuraButton.DELETE_BUTTON -> handleDeleteButtonPress(state, action)
            else -> ignoredAction(state, action, "Unhandled miura key was pressed")
        }
    }

    /**
     * Cancel is read against the step. With no transaction there is nothing to do. During the tip
     * question it means the cardholder declined to tip. While AUTHORIZING it is refused, because
     * the authorization is already in flight. At any other step it raises
     * MiuraActions.AbortTransaction, which carries the current step.
     */
    private fun handleCancelButtonPress(state: MiuraData, action: MiuraActions.KeyPressed): StateMachineResult<MiuraData> {
        val transactionStep = state.transactionData?.transactionStep
        // If the cancel button was pressed and no transaction has started then
        // there's nothing to do otherwise an abort needs to be attempted
        return when {
            transactionStep == null -> ignoredAction(state, action, "There's nothing to cancel")
            transactionStep == OnoMiuraTransactionStep.DO_YOU_WANT_TO_TIP -> StateMachineResult(
                state, commands = listOf(
                    MiuraActions.TipRequestAborted(reason = "The cardholder refused to offer the tip")
                )
            )
            transactionStep == OnoMiuraTransactionStep.AUTHORIZING -> ignoredAction(
                state,
                action,
                "abort from the reader not allowed when authorizing the transaction"
            )
            else -> StateMachineResult(
                state, commands = listOf(
                    MiuraActions.AbortTransaction(
                        errorDetails = Cancelled.OnTerminal(Messages.Error.TRANSACTION_CANCELLED_BY_USER.translated()),
                        transactionStep = transactionStep
                    )
                )
            )
        }
    }

    /**
     * Accept means yes to the tip question and moves on to amount entry. At any other step, for
     * example during PIN entry, the key press is only logged.
     */
    private fun handleAcceptButtonPress(state: MiuraData, action: MiuraActions.KeyPressed): StateMachineResult<MiuraData> {
        // If the Accept button was pressed while the cardholder is asked whether to tip then
        // ask for the tip amount, otherwise ignore it
        return when (state.transactionData?.transactionStep) {
            OnoMiuraTransactionStep.DO_YOU_WANT_TO_TIP -> dispatchGetTipAmount(state)
            else -> ignoredAction(state, action)
        }
    }

    private fun handleDeleteButtonPress(state: MiuraData, action: MiuraActions.KeyPressed): StateMachineResult<MiuraData> {
        // If the delete button was pressed during PIN entry then an attempt to
        // "backspace" the PIN characters is expected, otherwise ignore it
        return when (state.transactionData?.transactionStep) {
            // Each delete undoes one counted PIN event and reports the new count. For example, a
            // pinEventCount of 4 becomes 3, and PinDigitEntered(3) is emitted. At 0 nothing
            // changes, so the count never goes negative.
            OnoMiuraTransactionStep.PIN_ENTRY -> state.transactionData.pinEventCount.let { pinEventCount ->
                if (pinEventCount <= 0) {
                    StateMachineResult(state)
                } else {
                    StateMachineResult(
                        state.copy(
                            transactionData = state.transactionData.copy(
                                pinEventCount = pinEventCount - 1
                            )
                        ),
                        commands = listOf(TransactionActions.PinDigitEntered(enteredDigits = pinEventCount - 1))
                    )
                }
            }
            else -> ignoredAction(state, action)
        }
    }

    //endregion MiuraDeviceEvents

    private fun dispatchGetTipAmount(state: MiuraData): StateMachineResult<MiuraData> {
        // Moves the step to TIP_AMOUNT_ENTRY and asks the reader for the amount using the current
        // tip prompt settings. If there is no transaction data, the state stays without any, but
        // the command is still sent.
        return StateMachineResult(
            state.copy(
                transactionData = state.transactionData?.copy(
                    transactionStep = OnoMiuraTransactionStep.TIP_AMOUNT_ENTRY
                )
            ),
            commands = listOf(
                MiuraCommands.AskForTipAmount(
                    topLinePromptIndex = state.tipPromptSettings.topLinePromptIndex,
                    secondLinePromptIndex = state.tipPromptSettings.secondLinePromptIndex,
                    thirdLinePromptIndex = state.tipPromptSettings.thirdLinePromptIndex,
                    maxNumIntDigits = state.tipPromptSettings.maxNumIntDigits,
                    numFractalDigits = state.tipPromptSettings.numFractalDigits,
                    numberPlaceHolder = state.tipPromptSettings.numberPlaceHolder
                )
            )
        )
    }

    /**
     * Reports which PED file is being read, for example "Getting file 2 of 5 from the Card
     * Machine". The state is not changed.
     */
    private fun gettingFileFromPed(state: MiuraData, action: MiuraActions.GettingFileFromPed) = StateMachineResult(
        state,
        commands = listOf(TerminalActions.ConnectingMessageUpdated("Getting file ${action.fileNumber} of ${action.totalNumberOfFiles} from the Card Machine"))
    )

    /**
     * Reports which file is being streamed to the reader, numbered the same way as when files are
     * read. The state is not changed.
     */
    private fun startWritingFileToCardMachine(state: MiuraData, action: MiuraActions.WritingFileToPed) = StateMachineResult(
        state,
        commands = listOf(TerminalActions.ConnectingMessageUpdated("Streaming file ${action.fileNumber} of ${action.totalNumberOfFiles} to the Card Machine"))
    )

    /**
     * Reports read progress for one file with its name and the progress value exactly as received.
     * The state is not changed.
     */
    private fun readingFileFromCardMachineProgress(state: MiuraData, action: MiuraActions.GetFileProgress) = StateMachineResult(
        state,
        commands = listOf(TerminalActions.ConnectingMessageUpdated("Getting file (${action.fileNumber} of ${action.totalNumberOfFiles}): ${action.fileName} progress: ${action.progress}"))
    )

    /**
     * For a Miura terminal, rkiErrorFunction shows the failure on the reader and restarts the
     * status checks. For any other terminal nothing changes.
     */
    private fun handleRkiError(state: MiuraData, action: TerminalCommands.RkiError): StateMachineResult<MiuraData> {
        return givenIsMiuraTerminal(action.terminal, state, rkiErrorFunction(state))
    }

    /**
     * Maps each failed reader command to its own outcome. Connection and info commands fail the
     * connection only during the connecting steps. Capabilities, battery, P2PE status and
     * disconnect each raise their own failure action. Tip commands abort the tip request. Key
     * injection commands report an RKI failure. Any other command goes to unhandledAction.
     */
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
                // The same P2PE status request is used while connecting and again after key
                // injection. The connection status tells the two cases apart.
                val isKeyInjectionVerification = !MiuraConnectionStatus.connectingSteps.contains(state.connectionData.connectionStatus)
                // The flag is set when the failure happens outside of the connecting steps
                StateMachineResult(
                    state, commands = listOf(
                        MiuraActions.GetP2PEStatusFailed(action.failureReason, isKeyInjectionVerification)
                    )
                )
            }
            MiuraCommandType.DISCONNECT_TERMINAL -> {
                StateMachineResult(
                    state, commands = listOf(
                        MiuraActions.TerminalDisconnected(errorMessage = action.failureReason)
                    )
                )
            }
            // The transaction data is cleared here, and tipEntryFailed clears it again when
            // TipRequestAborted comes back.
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

   /* Injection */
    private fun successKeyInjection(state: MiuraData): StateMachineResult<MiuraData> {
        // Success is not reported yet. The reader shows the verification text and its P2PE status
        // is fetched again, so terminalP2PEStatus decides success or failure from that status.
        return StateMachineResult(
            state,
            listOf(
                MiuraCommands.DisplayText(OnoMiuraText.RKI_KEY_INJECTION_VERIFICATION),
                MiuraCommands.GetP2PEStatusInfo(true)
            )
        )
    }

    /**
     * InjectKeysUpdate handles the RKI server response, and only for a Miura terminal.
     */
    private fun injectKeys(state: MiuraData, action: TerminalCommands.ProcessRkiServerResponse): StateMachineResult<MiuraData> {
        return givenIsMiuraTerminal(action.terminal, state, InjectKeysUpdate(state, action))
    }

    /**
     * Takes the request data read from the reader, shows the key request text, and sends that data
     * on unchanged as an RKI server request.
     */
    private fun processRkiFiles(state: MiuraData, action: MiuraActions.RkiFiles): StateMachineResult<MiuraData> {
        return StateMachineResult(
            state,
            listOf(
                MiuraCommands.DisplayText(OnoMiuraText.RKI_REQUEST_KEYS),
                TerminalActions.RkiServerRequest(action.rkiRequestData)
            )
        )
    }

    /**
     * Asks the reader for its key check values, and only for a Miura terminal.
     */
    private fun handleGetKeyCheckValues(state: MiuraData, action: TerminalCommands.GetKeyCheckValues): StateMachineResult<MiuraData> {
        return givenIsMiuraTerminal(action.terminal, state, handleGetKeyCheckValuesFunction(state))
    }
    /**
     * Reading the P2PE files for RKI is done by GetP2PEFilesUpdate, and only for a Miura terminal.
     */
    private fun getP2PEFiles(state: MiuraData, action: TerminalCommands.GetRkiData): StateMachineResult<MiuraData> {
        return givenIsMiuraTerminal(action.terminal, state, GetP2PEFilesUpdate(state))
    }

    /* Misc */
    private fun emvFailed(state: MiuraData, action: MiuraActions.EmvFailed): StateMachineResult<MiuraData> {
        // Sorts EMV failures by cause. An unreadable or invalid chip falls back to swipe with a
        // prompt on the reader. A removed card and any other error are reported as transaction
        // errors. A cancel is reported as cancelled by the user. In every case the state is left
        // unchanged, so clearing it is up to the receivers.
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
                        terminalManufacturer = Manufacturer.MIURA
                    )
                )
            )

            OnoMiuraTransactionError.TRANSACTION_CANCELED -> StateMachineResult(
                state,
                listOf(
                    TransactionActions.TransactionCancelled(
                        terminalManufacturer = Manufacturer.MIURA,
                        message = Messages.Error.TRANSACTION_CANCELLED_BY_USER.translated()
                    )
                )
            )

            else -> StateMachineResult(
                state,
                listOf(
                    TransactionActions.TransactionErrorOccurred(
                        TerminalError.CouldNotReadCard(),
                        terminalManufacturer = Manufacturer.MIURA
                    )
                )
            )
        }
    }

    /**
     * Only PIN entry and application selection events change anything. Other device statuses
     * return the state unchanged.
     */
    private fun deviceStatusChanged(
        state: MiuraData,
        action: MiuraActions.DeviceStatusChange
    ): StateMachineResult<MiuraData> {
        return when (action.deviceStatus) {
            // The first PIN event only reports that PIN entry started, and every later event
            // reports a digit. Example: with a count of 0 the result is AwaitingPinEntry and the
            // count becomes 1. The next event emits PinDigitEntered(1) and the count becomes 2. A
            // missing transaction turns into a TransactionInfoMissing error.
            MiuraDeviceStatus.PinEntryEvent -> {
                state.transactionData?.let { transactionData ->
                    val pinEventCount = transactionData.pinEventCount
                    val events: List<Action> = when(pinEventCount) {
                        0 -> {
                            // If the application was chosen on the reader, that is reported here,
                            // before PIN entry. cardInserted then skips reporting it, because
                            // askForPin is now true.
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

            // The selection prompt is reported only once for each transaction, because
            // askedAppSelection stays set. Later events of this kind, or events without a
            // transaction, change nothing.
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
                StateMachineResult(state)
            }
        }
    }
    /**
     * Shows the signature submission text on a Miura reader. For other terminals the state is left
     * unchanged.
     */
    private fun processingSignature(state: MiuraData, action: TransactionCommands.SubmitSignature): StateMachineResult<MiuraData> {
        return givenIsMiuraTerminal(action.terminal, state, processingSignatureFunction(state))
    }
    /**
     * For a Miura terminal, the reader is told that the signature is taken in the app.
     */
    private fun signatureRequired(state: MiuraData, action: TransactionCommands.SignatureRequired): StateMachineResult<MiuraData> {
        return givenIsMiuraTerminal(action.terminal, state, signatureRequiredFunction(state))
    }
    private fun processFinalization(state: MiuraData, action: MiuraActions.ArpcProcessResult): StateMachineResult<MiuraData> {
        // Reports the finalization TLV with a flag that says whether it starts with E5. The check
        // ignores case because the value is uppercased first. A null TLV ends the transaction with
        // an error and asks the card machine to abort.
        action.finalizationTlv?.let { finalizationTlv ->
            // A tlv response starting with E5 means declined, restart transaction as CHIP/SWIPE
            val isReversalTLV = finalizationTlv.value.uppercase().startsWith("E5")

            return StateMachineResult(
                state,
                listOf(
                    TransactionActions.FinalizationTLV(
                        finalizationTlv,
                        isReversalTLV
                    )
                )
            )
        } ?: run {
            return transactionError(state,
                TransactionErrorDetails.TransactionInfoMissing("Error processing the ARPC, got a null finalization TLV"),
                mustAbortOnCardMachine = true
            )
        }
    }


    /**
     * The reader's error name, if there is one, becomes the message. Otherwise a fixed text is
     * used. transactionError clears the transaction and asks for an abort on the card machine.
     */
    private fun arpcProcessingFailed(
        state: MiuraData,
        action: MiuraActions.ArpcFailed
    ): StateMachineResult<MiuraData> {
        return transactionError(
            state, TransactionErrorDetails.TransactionInfoMissing(
                action.transactionError?.name ?: "Error processing the ARPC")
        )
    }

    /**
     * Submitting the ARPC is done by ProcessArpcUpdate, and only for a Miura terminal.
     */
    private fun processArpc(state: MiuraData, action: TransactionCommands.SubmitArpc): StateMachineResult<MiuraData> {
        return givenIsMiuraTerminal(action.terminal, state, ProcessArpcUpdate(state, action))
    }

    /**
     * Runs checks in order. A missing transaction is an error. A swipe that does not match the
     * recorded presentation mode is only logged. After that come the chip fallback, PIN entry, or
     * straight authorization.
     */
    private fun cardSwiped(state: MiuraData, action: MiuraActions.CardSwiped): StateMachineResult<MiuraData> {
        if (state.transactionData == null) {
            return transactionError(state, TransactionErrorDetails.TransactionInfoMissing("error occurred on cardSwiped"))
        }

        if (state.transactionData.cardProvidedMode != PresentationMode.SWIPE) {
            return ignoredAction(
                state, action, OnoMiuraStatusMessages.unexpectedCardPresentationMode(
                    PresentationMode.SWIPE, state.transactionData.cardProvidedMode
                )
            )
        }

        // A chip card that was swiped while inserting is allowed is not processed. The prompt mode
        // becomes INSERT_ONLY, the step becomes SWIPE_TO_CHIP_FALLBACK, and the reader shows the
        // insert prompt with the same amount and currency.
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
                            CardPromptMode.INSERT_ONLY,
                            state.transactionData.transactionCurrency,
                            state.transactionData.transactionAmount
                        )
                    )
                )
            )
        }

        // When the card data needs a PIN under the current prompt mode, the card data is stored
        // and the step is set to PIN_ENTRY before the reader is asked for a PIN. The PIN
        // enforcer's description is passed to the reader with the request. pinDataProvided later
        // joins the PIN to this stored card data.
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
                        pinEnforcer.description,
                    )
                )

            )
        } ?: run {
            // With no PIN needed, authorization starts at once. The swiped data goes out as trade
            // data, there is no TLV, and the masked PAN comes from track 2 when present.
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
                        authorizationTLV = null,
                        tradeData = action.onoMiuraCardData.asMap(),
                        maskedPan = action.onoMiuraCardData.maskedTrack2Data?.pan
                    ),
                    MiuraCommands.DisplayText(OnoMiuraText.PROCESSING)
                )
            )
        }
    }

    /**
     * Only reports the cancellation. The transaction data is kept, so its step is still PIN_ENTRY
     * until another handler clears it.
     */
    private fun pinEntryCancelled(state: MiuraData): StateMachineResult<MiuraData> {
        return StateMachineResult(
            state,
            listOf(TransactionActions.TransactionCancelled(Manufacturer.MIURA))
        )
    }

    /**
     * Joins the PIN block and its KSN to the card data stored by cardSwiped and starts
     * authorization, the same way as the swipe path that needs no PIN.
     */
    private fun pinDataProvided(
        state: MiuraData,
        action: MiuraActions.PinDataProvided
    ): StateMachineResult<MiuraData> {
        // The copy is null when there is no transaction or no card data. Either case leads to the
        // TransactionInfoMissing error below.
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
                        authorizationTLV = null,
                        tradeData = onoMiuraCardData.asMap(),
                        maskedPan = state.transactionData.cardData?.maskedTrack2Data?.pan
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

    /**
     * Checks in order: no transaction, a chip event that does not match the recorded presentation
     * mode, an E5 decline, and then authorization from the chip TLV.
     */
    private fun cardInserted(state: MiuraData, action: MiuraActions.CardInserted): StateMachineResult<MiuraData> {

        if(state.transactionData == null) {
            return ignoredAction(state, action, "Got a card Inserted event for no transaction, this sometimes happens when there was a cancel event while asking for PIN")
        }

        if (state.transactionData.cardProvidedMode != PresentationMode.CHIP) {
            return ignoredAction(
                state, action, OnoMiuraStatusMessages.unexpectedCardPresentationMode(
                    PresentationMode.CHIP, state.transactionData.cardProvidedMode
                )
            )
        }

        // A tlv response starting with E5 means declined, restart transaction as CHIP/SWIPE
        if (action.tlv.value.startsWith("E5", ignoreCase = true)) {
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

        // Authorization is built from the raw TLV, with no trade data. If the TLV decoder service
        // is not available, or the tag is missing, the masked PAN is null and the authorization
        // data is still sent.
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
                        authorizationTLV = action.tlv,
                        tradeData = null,
                        maskedPan = maskedPan
                    ),
                    MiuraCommands.DisplayText(OnoMiuraText.PROCESSING)
                ).let { events ->
                    if(
                        state.transactionData.askedAppSelection &&
                        state.transactionData.askForPin.not()
                    ) {
                        // Reports the reader's application choice first, but only when no PIN was
                        // asked for. On the PIN path, deviceStatusChanged already reported it, so
                        // it is never sent twice.
                        listOf(
                            TransactionActions.EMVAppSelectedOnReader(),
                        ).plus(events)
                    } else events
                }
            }
        )
    }

    /**
     * HandleCardDataEventUpdate handles the card data. When no transaction exists, the event is
     * logged and ignored, not treated as an error.
     */
    private fun handleCardDataEvent(state: MiuraData, action: MiuraActions.CardData): StateMachineResult<MiuraData> {
        return givenNonNullTransactionData(
            state = state,
            action = action,
            onNullIgnoreMessage = "Received the card data from the terminal but there's no transaction data present.",
            transactionDataFunction = HandleCardDataEventUpdate(action, state)
        )
    }

    /**
     * Processes the card data already held in the transaction, for example card data held because
     * the card was inserted before the transaction started. Without transaction data the action is
     * only logged.
     */
    private fun processTransactionCardData(
        state: MiuraData,
        action: MiuraActions.ProcessTransactionCardData
    ): StateMachineResult<MiuraData> {
        return givenNonNullTransactionData(
            state = state,
            action = action,
            onNullIgnoreMessage = "There's no miura transaction data that can be used to process the provided action.",
            transactionDataFunction = ProcessTransactionCardDataFunction(state, action)
        )
    }

    /**
     * Sends the cardholder back to presenting a card, and is public so that other handlers can
     * reach it. An explicit prompt mode wins. Otherwise CardPromptMode.fallbackCardPromptMode
     * derives the mode from the current mode and the presentation mode that failed. Missing
     * transaction data forces a hard reset, because there is no amount to prompt with.
     */
    fun performFallback(
        state: MiuraData,
        reason: String,
        presentationMode: PresentationMode,
        newCardPromptMode: CardPromptMode? = null
    ): StateMachineResult<MiuraData> {
        val transactionData =
            state.transactionData
                ?: return hardResetFromBadState(
                    state,
                    TransactionErrorDetails.TransactionInfoMissing(null)
                )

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

    /**
     * What an abort means is set when the abort is requested. An abort for a new transaction
     * continues into starting that transaction. An abort of a tip request clears the data and
     * aborts the tip. Any other abort, including one with no transaction data, is reported as a
     * cancelled transaction while the state is kept.
     */
    private fun transactionAborted(state: MiuraData): StateMachineResult<MiuraData> {
        val abortMode = state.transactionData?.abortMode ?: AbortMode(isAbortForNewTransaction = false, isAbortTipping = false)

        return when {
            abortMode.isAbortForNewTransaction -> {
                StateMachineResult(
                    state,
                    listOf(MiuraActions.ContinueInitialization())
                )
            }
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
            givenIsMiuraTerminal(action.terminal, state, AbortTransactionUpdate(state, action))

    /**
     * Decides whether the reader must really be aborted. A card that was already presented always
     * needs the abort command. Swipe-only prompts and NFC or swipe presentations finish right away
     * through transactionAborted, with no command sent. Every other case, including no
     * transaction, sends the abort command.
     */
    private fun abortMiuraTransaction(state: MiuraData, action: MiuraActions.AbortTransaction): StateMachineResult<MiuraData> {
        return when {
            state.transactionData?.transactionStep == OnoMiuraTransactionStep.CARD_PRESENTED -> {
                dispatchAbortCommand(state, action)
            }
            state.transactionData?.cardAskingMode == CardPromptMode.SWIPE_ONLY ||
                    state.transactionData?.cardAskingMode == CardPromptMode.SWIPE_ONLY_WITH_FORCED_PIN -> {
                transactionAborted(state)
            }
            state.transactionData?.cardProvidedMode == PresentationMode.NFC ||
                    state.transactionData?.cardProvidedMode == PresentationMode.SWIPE -> {
                transactionAborted(state)
            }
            else -> {
                dispatchAbortCommand(state, action)
            }
        }
    }

    /**
     * Sets the step to ABORTING, clears the queued Miura commands so nothing else runs before the
     * abort, then sends the abort. The abort's flag is true only when the abort was requested
     * during AUTHORIZING.
     */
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

    /**
     * Stores the PED config and, when that finishes a terminal info refresh, clears
     * updatingTerminalInfo. Once connected, the terminal info is reported, and the flag that
     * follows it stays true while parts are still missing. During connection, the step is only
     * taken when the status is GET_PED_CONFIG_INFO.
     */
    private fun terminalPEDConfig(state: MiuraData, action: MiuraActions.PEDConfigInfo): StateMachineResult<MiuraData> {
        val updatedState = state.copy(
            connectionData = state.connectionData.copy(pedConfig = action.pedConfig)
        )

        val isSetupComplete = updatedState.didCompleteTerminalInfoUpdate()
        val stateAfterTerminalInfoUpdate =
                if (isSetupComplete) updatedState.copy(updatingTerminalInfo = false)
                else updatedState

        // The status is read from the incoming state. Storing the config does not change
        // connectionStatus, so the old and new states agree on it.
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
                    action,
                    TerminalPEDConfigFunction(Ref.ObjectRef<MiuraData>().apply { element = stateAfterTerminalInfoUpdate })
                )
        }
    }

    /**
     * After key injection, the status decides success or failure and is always stored. Otherwise
     * it is one step of the connection sequence and is handled only while
     * FETCHING_P2PE_STATUS_INFO.
     */
    private fun terminalP2PEStatus(state: MiuraData, action: MiuraActions.P2PEStatusInfo) =
        if (action.isKeyInjectionVerification) {

            // The checks run in this order, and the first one that fails names the message.
            // Example: not initialised, PIN ready, card data not ready gives "P2PE is not ready
            // for card data encryption".
            val verificationMessage =
                when {
                    action.p2PEStatus.isInitialised -> "P2PE should not be marked as Initialized after key injection is finished"
                    !action.p2PEStatus.isPINReady -> "P2PE is not ready for PIN encryption"
                    !action.p2PEStatus.isCardDataReady -> "P2PE is not ready for card data encryption"
                    else -> "P2PE is ready"
                }

            // The same three conditions as the message decide the outcome. Failure shows a failed
            // text and reports an RKI P2PE error built from the message with the unaryMinus
            // operator. Success shows the success text, reports RKI success and restarts the
            // battery checks.
            val capturedEvents = if (action.p2PEStatus.isInitialised || !action.p2PEStatus.isPINReady || !action.p2PEStatus.isCardDataReady) {
                     listOf(
                        MiuraCommands.DisplayText(OnoMiuraText.RKI_KEY_INJECTION_VERIFICATION_FAILED),
                        TerminalActions.RkiFailed(RKIError.P2PEError(-verificationMessage))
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
                    connectionData = state.connectionData.copy(p2peStatus = action.p2PEStatus)
                ),
                capturedEvents
            )
        } else {

            givenConnectionState(
                state,
                MiuraConnectionStatus.FETCHING_P2PE_STATUS_INFO,
                action,
                TerminalP2PEStatusFunction(state, action)
            )
        }


    /**
     * The step is taken only while the status is GET_DEVICE_CAPABILITIES, which
     * terminalConnectedSuccessfully sets. Otherwise it is logged and ignored.
     */
    private fun terminalDeviceCapabilities(state: MiuraData, action: MiuraActions.DeviceCapabilities) =
            givenConnectionState(
                    state,
                    MiuraConnectionStatus.GET_DEVICE_CAPABILITIES,
                    action,
                    TerminalDeviceCapabilitiesFunction(action, state))

    /**
     * Resets the check counter to null, so terminalBatteryStatus starts counting at 1 again, and
     * schedules the next battery request after statusUpdateCheckDelay.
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
        givenIsMiuraTerminal(action.terminal, state, TransactionCompletedFunction(action, state))

    /**
     * Once connected, each battery reading keeps the periodic checks going. Before that, it is one
     * step of the connection sequence and is handled only while GET_BATTERY_STATUS.
     */
    private fun terminalBatteryStatus(
        state: MiuraData,
        action: MiuraActions.BatteryStatusInfo
    ): StateMachineResult<MiuraData> {
        return when (state.connectionData.connectionStatus) {

            MiuraConnectionStatus.CONNECTED -> {
                // A missing counter counts as 0, so the first reading after a restart is check 1.
                val connectionChecks = (state.connectionData.statusUpdateChecks ?: 0) + 1
                // The stored counter wraps with the modulo. With 12 required checks, check 12 is
                // stored as 0, so the disconnect test below can pass only on every twelfth
                // reading.
                val updatedState = state.copy(
                        connectionData = state.connectionData.copy(
                                batteryStatus = action.batteryStatus,
                                statusUpdateChecks = connectionChecks % state.totalStatusUpdateChecksRequired
                        )
                )
                Logger.i(tag, "Check if we should stay connected: $connectionChecks >= ${state.totalStatusUpdateChecksRequired} && ${!action.batteryStatus.shouldStayConnected}")

                // Disconnects only on a twelfth reading when the battery status says the reader
                // should not stay connected. For example, at check 12 with shouldStayConnected
                // false, the terminal is disconnected. Any other reading schedules the next check
                // and reports the battery through the terminal info.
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
                    action,
                    TerminalBatteryStatusFunction(state, action)
            )
        }
    }

    /**
     * TerminalUpdateFunction performs the update, and only for a Miura terminal.
     */
    private fun terminalUpdate(state: MiuraData, action: TerminalCommands.PerformUpdate) =
            givenIsMiuraTerminal(action.terminal, state, TerminalUpdateFunction(state, action))

    /**
     * Handles a contactless read. The order matters: it first drops events with no transaction,
     * and taps after a card was already presented, before it looks at the TLV.
     */
    private fun cardTapped(state: MiuraData, action: MiuraActions.CardTapped): StateMachineResult<MiuraData> =
        when {
            state.transactionData == null -> {
                this.ignoredAction(
                        state,
                        action,
                        ignoreReason = "iOS returns a MiuraActions.CardTapped with invalid TLV after cancelling while waiting for card"
                )
            }
            // A tap is accepted while the step is REQUEST_CARD_PRESENTATION, or at any step while
            // no presentation mode has been recorded yet.
            state.transactionData.transactionStep != OnoMiuraTransactionStep.REQUEST_CARD_PRESENTATION &&
                    state.transactionData.cardProvidedMode != null -> {
                this.ignoredAction(
                        state,
                        action,
                        ignoreReason = OnoMiuraStatusMessages.cardAlreadyPresented(state.transactionData.transactionStep)
                )
            }
            // An empty TLV gives nothing to authorize with, so the reader is hard reset and the
            // transaction data is dropped.
            action.tlv.value.isEmpty() -> {
                hardResetFromBadState(
                        state,
                        TerminalError.InvalidTLV(null)
                )
            }
            // An E5 TLV from a tap records NFC as the presentation mode, without changing the
            // step, and asks for a fallback to the chip.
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
                // The masked PAN is read the same way as in cardInserted, and is null when the
                // decoder service is not available.
                val maskedPan =
                        OnoSDK.tlvDecoderService
                            ?.extractHexStringFromTLV(action.tlv.value, "DFAE5A")
                            ?.let { SensitiveString(it) }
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

    /**
     * Maps the reader's start failure onto a cancel, an NFC fallback, card data processing, or a
     * hard reset. A null error goes to the hard reset with the name "Unknown".
     */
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
                // When a non-Miura SDK application was chosen on a contactless card, the fallback
                // is insert only. Other NFC failures derive the mode from the requested
                // presentation mode.
                val cardPromptMode =
                    if (action.transactionError == OnoMiuraTransactionError.CONTACTLESS_ABORT_NON_MIURA_SDK_APP_SELECTED) CardPromptMode.INSERT_ONLY
                    else CardPromptMode.fallbackCardPromptMode(action.cardPresentationMode, PresentationMode.NFC)
                performFallback(state, "NFC read failed", PresentationMode.NFC, cardPromptMode)
            }
            OnoMiuraTransactionError.CONTACTLESS_ABORT_BY_CARD_INSERT -> {
                // A card inserted during contactless is read from its card data: the data held
                // since the start when it was already in the slot, else the event that follows.
                givenNonNullTransactionData(
                    state,
                    action,
                    OnoMiuraStatusMessages.transactionErrorButNoTransactionDataPresent(OnoMiuraTransactionError.CONTACTLESS_ABORT_BY_CARD_INSERT),
                    StartTransactionFailedFunction(state, action)
                )
            }
            OnoMiuraTransactionError.TRANSACTION_FAILED_EMV_WITHOUT_COMPLETION -> {
                // The card data reports the transaction step for this error
                ignoredAction(state, action, ignoreReason = "The CardData will trigger the right transaction step and report the state correctly.")
            }
            // A timeout while waiting for a card and a missing card are both reported as
            // cancellations that carry a TimedOut.AwaitingCard detail. The transaction data stays.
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
                hardResetFromBadState(state, TerminalError.DeviceReset(mapOf("MiuraError" to (action.transactionError?.name ?: "Unknown"))))
            }
        }
    }

    /**
     * Drops the transaction data and asks the queue for a hard reset. The same error action is
     * placed in both lists that HardReset takes, and only the first list also disconnects the
     * terminal.
     */
    private fun hardResetFromBadState(state: MiuraData, error: ErrorDetails): StateMachineResult<MiuraData> {
        val capturedError = TransactionActions.TransactionErrorOccurred(error, Manufacturer.MIURA, true)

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

    /**
     * Runs after an abort for a new transaction. startMiuraTransaction stored the new amount,
     * currency and prompt mode before the abort was sent, and they are sent again here as a fresh
     * StartTransaction.
     */
    private fun continueStartFallbackTransaction(state: MiuraData): StateMachineResult<MiuraData> {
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
            givenIsMiuraTerminal(action.terminal, state, StartTransactionFunction(state, action))

    /**
     * Stores the MPI and OS versions. When a terminal info refresh is running and PED config, MPI
     * and OS are now all present, updatingTerminalInfo is cleared.
     */
    private fun terminalSoftwareInfo(
        state: MiuraData,
        action: MiuraActions.SoftwareInfo
    ): StateMachineResult<MiuraData> {

        val newState = state.copy(
            connectionData = state.connectionData.copy(
                miuraMPI = action.miuraMPI,
                miuraOS = action.miuraOS,
            )
        )

        val didCompleteTerminalInfoUpdate = newState.didCompleteTerminalInfoUpdate()
        var updatedState = newState
        if (didCompleteTerminalInfoUpdate) {
            updatedState = updatedState.copy(
                updatingTerminalInfo = false,
            )
        }

        val terminalInfo = terminalInfo(updatedState)

        // Once connected, the info is reported, with a flag that stays true while parts are still
        // missing. During connection, TerminalSoftwareInfoFunction runs only in
        // GET_TERMINAL_SOFTWARE_INFO and gets the updated state through a reference holder.
        return if (state.connectionData.connectionStatus == MiuraConnectionStatus.CONNECTED) {
            StateMachineResult(
                updatedState,
                listOf(
                    TerminalActions.TerminalInfoUpdated(
                        terminalInfo,
                        !didCompleteTerminalInfoUpdate
                    )
                )
            )
        } else {
            givenConnectionState(
                state, MiuraConnectionStatus.GET_TERMINAL_SOFTWARE_INFO, action
            ) {
                TerminalSoftwareInfoFunction(
                    terminalInfo,
                    state,
                    Ref.ObjectRef<MiuraData>().apply { element = updatedState }
                )()
            }
        }
    }

    /**
     * CardDataEventsEnabledUpdate takes the next transaction step. Without transaction data, the
     * event is logged and ignored.
     */
    private fun cardDataEventsEnabled(
        state: MiuraData,
        action: MiuraActions.CardDataEventsEnabled
    ): StateMachineResult<MiuraData> {

        return givenNonNullTransactionData(
            state,
            action,
            "There's no miura transaction data that can be used to process the provided action."
        ) { transactionData ->
            CardDataEventsEnabledUpdate(state)(transactionData)
        }
    }

    /**
     * DisconnectTerminalUpdate disconnects, and only for a Miura terminal.
     */
    private fun disconnectTerminal(
        state: MiuraData,
        action: TerminalCommands.DisconnectTerminal
    ) = givenIsMiuraTerminal(action.terminal, state) { terminal ->
        DisconnectTerminalUpdate(state)(terminal)
    }

    /**
     * ConnectTerminalUpdate starts the connection, and only for a Miura terminal.
     */
    private fun connectTerminal(
        state: MiuraData,
        action: TerminalCommands.ConnectTerminal
    ) = givenIsMiuraTerminal(action.terminal, state) { terminal ->
        ConnectTerminalUpdate(state, action)(terminal)
    }

    /**
     * The reader link is up, so the startup sequence begins with device capabilities. Setting the
     * status here is what lets terminalDeviceCapabilities accept the reply.
     */
    private fun terminalConnectedSuccessfully(state: MiuraData): StateMachineResult<MiuraData> {

        val actions = listOf(
            TerminalActions.ConnectingMessageUpdated("Fetching device capabilities..."),
            MiuraCommands.GetDeviceCapabilities()
        )

        return StateMachineResult(
            state = state.updateConnectionState(MiuraConnectionStatus.GET_DEVICE_CAPABILITIES),
            commands = actions
        )
    }

    /**
     * Replaces the connection data with a fresh ConnectionData, which resets the status, the
     * connecting terminal and the collected info, and sets the retries back to 3. The disconnect,
     * together with any error message, is reported and the device connection listeners are
     * unregistered.
     */
    private fun terminalDisconnectedSuccessfully(
        state: MiuraData,
        action: MiuraActions.TerminalDisconnected
    ): StateMachineResult<MiuraData> {

        val actions = listOf(
            TerminalActions.TerminalDisconnected(
                Manufacturer.MIURA,
                TerminalError.Disconnected(action.errorMessage)
            ),
            MiuraCommands.UnregisterDeviceConnectionListeners()
        )

        return StateMachineResult(
            state.copy(
                connectionData = ConnectionData()
            ),
            actions
        )
    }

    /**
     * Retries before giving up. With the default of 3 retries, the first three failures reconnect
     * while the count goes down to 2, 1 and 0, and the fourth failure is final. A failure is also
     * final with no connecting terminal, or when the terminal is no longer paired.
     */
    private fun terminalConnectionFailed(
        state: MiuraData,
        action: MiuraActions.TerminalConnectionFailed
    ): StateMachineResult<MiuraData> {

        val connectionRetries = state.connectionData.connectingRetries
        val connectingTerminal = state.connectionData.connectingTerminal

        return when {
            // With no retries left, an established Bluetooth link means the reader refused the
            // connection. Without one, the error message decides what is reported.
            connectionRetries <= 0 -> when (state.connectionData.bluetoothDeviceConnected) { //Fail if no retries are available
                true -> connectionFailed(
                    state,
                    action,
                    errorMessage = Messages.Internal.CONNECTION_REFUSED
                )
                else -> when (action.errorMessage) {
                    // A null message, or this exact socket read text, is reported as the generic
                    // connect failure. Any other message is passed through as it is.
                    null, "read failed, socket might closed or timeout, read ret: -1" -> {
                        connectionFailed(
                            state,
                            action,
                            errorMessage = Messages.Internal.CONNECT_FAILED
                        )
                    }

                    else -> connectionFailed(
                        state,
                        action,
                        errorMessage = action.errorMessage
                    )
                }

            }

            connectingTerminal == null -> { //Fail if there's no connecting terminal
                connectionFailed(
                    state,
                    action,
                    "${action.errorMessage}, $connectionRetries Connection Retries Available, Retry failed because the connecting terminal changed to NULL during the connection attempt"
                )
            }

            // isStillPaired false comes from pairing failures and forced unpairs. Retrying then
            // could not succeed, so the connection fails at once.
            !action.isStillPaired -> { //Fail if the terminal is no longer paired
                connectionFailed(
                    state,
                    action,
                    "${action.errorMessage}, $connectionRetries Connection Retries Available, Retry failed because the connecting terminal is no longer paired"
                )
            }

            else -> { //Retry to connect to the terminal
                // Keeps the connecting terminal and the collected data, lowers the retry count and
                // sends a new connect command for the same terminal.
                StateMachineResult(
                    state.copy(
                        connectionData = state.connectionData.copy(
                            connectingRetries = (connectionRetries - 1)
                        )
                    ),
                    commands = listOf(MiuraCommands.ConnectTerminal(connectingTerminal))
                )
            }
        }
    }

    /**
     * Ends a connection attempt for good. The connection data is replaced, keeping only the
     * CONNECTION_FAILED status, so the connecting terminal is forgotten and the retries go back to
     * 3.
     */
    private fun connectionFailed(
        state: MiuraData,
        action: MiuraActions.TerminalConnectionFailed,
        errorMessage: String
    ): StateMachineResult<MiuraData> {

        val connectionStatus = state.connectionData.connectionStatus
        val actions = when (connectionStatus) {
            // If there was no connection status, or the last attempt had already failed, the
            // device connection listeners are unregistered. Any other status means a connection
            // step was under way, so the terminal is disconnected instead.
            null, MiuraConnectionStatus.CONNECTION_FAILED -> listOf(
                TerminalActions.ConnectionError(
                    errorMessage = errorMessage,
                    isStillPaired = action.isStillPaired
                ),
                MiuraCommands.ClearAllMiuraCommands(reason = errorMessage),
                MiuraCommands.UnregisterDeviceConnectionListeners(),
            )
            else -> listOf(
                TerminalActions.ConnectionError(
                    errorMessage = errorMessage,
                    isStillPaired = action.isStillPaired
                ),
                MiuraCommands.ClearAllMiuraCommands(reason = errorMessage),
                MiuraCommands.DisconnectTerminal()
            )

        }

        return StateMachineResult(
            state = state.copy(
                connectionData = ConnectionData(
                    connectionStatus = MiuraConnectionStatus.CONNECTION_FAILED
                )
            ),
            commands = actions
        )
    }

    /**
     * Drops the transaction data and reports the error as a MIURA error. It is internal so that
     * other code in the module can end a transaction the same way. By default the receiver is also
     * asked to abort on the card machine.
     */
    internal fun transactionError(
        state: MiuraData,
        errorDetails: ErrorDetails,
        mustAbortOnCardMachine: Boolean = true
    ): StateMachineResult<MiuraData> {

        return StateMachineResult(
            state.copy(transactionData = null),
            commands = listOf(
                TransactionActions.TransactionErrorOccurred(
                    errorDetails = errorDetails,
                    terminalManufacturer = Manufacturer.MIURA,
                    shouldAbortTransaction = mustAbortOnCardMachine
                )
            )
        )
    }

    /**
     * Starts a transaction by enabling the keypad, which leads to keypadStatus. If a transaction
     * at a step that needs aborting is still running, and it is not a swipe, that one is aborted
     * first and this start is replayed later through ContinueInitialization.
     */
    private fun startMiuraTransaction(
        state: MiuraData,
        action: MiuraActions.StartTransaction
    ): StateMachineResult<MiuraData> {

        val transactionData = state.transactionData
        // Swipe-only transactions never need a reader abort, matching abortMiuraTransaction, which
        // finishes them without one.
        val mustAbortForStep =
            transactionData != null && OnoMiuraTransactionStep.mustAbortForStep(transactionData.transactionStep) && !transactionData.cardAskingMode.isSwipeOnly()

        // The new transaction data is stored even when an abort is sent first.
        val newState = state.copy(
            transactionData = TransactionData(
                action.transactionAmount,
                action.transactionCurrency,
                OnoMiuraTransactionStep.ENABLE_KEYPAD,
                action.cardPresentationMode,
                abortMode = AbortMode(
                    mustAbortForStep,
                    false
                )
            )
        )

        // A swipe already presented also skips the abort and goes straight to enabling the keypad,
        // even though the new data has recorded isAbortForNewTransaction.
        if (mustAbortForStep && state.transactionData?.cardProvidedMode != PresentationMode.SWIPE) {

            val cancelled = Cancelled.DueToError(
                simpleName,
                "Cancelling the current ongoing transaction to start the new transaction"
            )
            // The old step is passed to the abort, so an abort during AUTHORIZING is sent with its
            // flag set. MiuraCommands.TransactionCompleted is sent after the abort action.
            return StateMachineResult(
                state = newState,
                commands = listOf(
                    MiuraActions.AbortTransaction(
                        errorDetails = cancelled,
                        transactionStep = state.transactionData?.transactionStep,
                    ),
                    MiuraCommands.TransactionCompleted()
                )
            )
        }

        return StateMachineResult(
            state = newState,
            commands = listOf(
                MiuraCommands.EnableKeypad(
                    transactionStep = OnoMiuraTransactionStep.REQUEST_CARD_PRESENTATION
                )
            )
        )
    }

    /**
     * Every discovered Miura device is announced as an available terminal, with its serial number
     * and model taken from the device. It is marked paired only when its bond state is
     * STATE_PAIRED. Other devices change nothing.
     */
    private fun discoveredDevice(
        state: MiuraData,
        action: BluetoothActions.DeviceDiscovered
    ): StateMachineResult<MiuraData> {

        if (OnoMiuraUtils.isMiuraDevice(action.discoveredDevice)) {

            val device = action.discoveredDevice

            val terminal = Terminal(
                address = device.address,
                serialNumber = OnoMiuraUtils.deviceSerialNumber(device),
                manufacturer = Manufacturer.MIURA,
                model = OnoMiuraUtils.deviceModel(device),
                isPaired = device.bondState == BluetoothBondState.STATE_PAIRED
            )

            return StateMachineResult(
                state,
                commands = listOf(TerminalActions.TerminalAvailable(terminal))
            )
        }

        return StateMachineResult(state)
    }

    private fun devicePaired(
        state: MiuraData,
        action: BluetoothActions.DevicePaired
    ): StateMachineResult<MiuraData> {

        // The event is ignored only when the device is neither a Miura nor the terminal being
        // connected. Either condition on its own is enough for it to be accepted.
        if (!OnoMiuraUtils.isMiuraDevice(action.pairedDevice) && state.connectionData.connectingTerminal?.address != action.pairedDevice.address) {
            return ignoredAction(
                state,
                action,
                "Unexpected device paired"
            )
        }

        // The model is not known yet at this point, so it is set to UNKNOWN. The terminal is
        // passed to DelaySetTerminalAvailable, not announced at once.
        val terminal = Terminal(
            address = action.pairedDevice.address,
            serialNumber = OnoMiuraUtils.deviceSerialNumber(action.pairedDevice),
            manufacturer = Manufacturer.MIURA,
            model = TerminalModel.UNKNOWN,
            state = TerminalState.PAIRED,
            isPaired = action.pairedDevice.bondState == BluetoothBondState.STATE_PAIRED
        )

        return StateMachineResult(
            state,
            commands = listOf(MiuraCommands.DelaySetTerminalAvailable(terminal))
        )
    }

    private fun devicePairingFailed(
        state: MiuraData,
        action: BluetoothActions.DevicePairingFailed
    ): StateMachineResult<MiuraData> {

        if (!OnoMiuraUtils.isMiuraDevice(action.unpairedDevice) && state.connectionData.connectingTerminal?.address != action.unpairedDevice.address) {
            return ignoredAction(
                state,
                action,
                "Pairing failed for an unexpected device"
            )
        }

        // A failed pairing is reported as a connection failure that is not still paired, so
        // terminalConnectionFailed does not retry.
        val newAction = MiuraActions.TerminalConnectionFailed(
            errorMessage = action.reason,
            isStillPaired = false
        )

        return StateMachineResult(
            state,
            commands = listOf(newAction)
        )
    }

    /**
     * Builds the public TerminalInfo from the data collected while connected. The MPI version
     * serves as both firmware and SDK version, and the OS version as the hardware version. Null
     * entries are dropped from the versions and the additional info. forceUpgradeCheck is true
     * when the emv.cfg version does not meet the required version.
     */
    private fun terminalInfo(state: MiuraData): TerminalInfo {

        val terminalVersions = UpdateUtils.getVersionsMap(
            state.connectionData.miuraOS,
            state.connectionData.miuraMPI,
            state.connectionData.accessory, pedConfig = state.connectionData.pedConfig
        )

        val accessory = state.connectionData.accessory

        // The model from the accessory is used first. Without an accessory model, it is taken from
        // the Hardware capability, and it stays null when neither is known.
        val modelNumber: String? = accessory?.modelNumber ?: state.connectionData.deviceCapabilities?.let {
            terminalModel(it)
        }

        val terminalOSVersion =  terminalVersions["miuraOS"]
        val terminalMPIVersion = terminalVersions["miuraMPI"]

        val batteryData = state.connectionData.batteryStatus
        // A missing battery status counts as a charging status of 0, so isCharging is false and
        // batteryPercentage is null.
        val batteryIsCharging = (batteryData?.chargingStatus ?: 0) > 0
        val emvConfig = terminalVersions["emv.cfg"]

        return TerminalInfo(
            serialNumber = null,
            model = modelNumber,
            firmwareVersion = terminalMPIVersion,
            hardwareVersion = terminalOSVersion,
            isCharging = batteryIsCharging,
            batteryPercentage = batteryData?.batteryLevel,
            sdkVersion = terminalMPIVersion,
            bootloaderVersion = null,
            emvConfigVersion = emvConfig,
            versions = terminalVersions.entries.mapNotNull { (key, value) -> value?.let { key to it } }.toMap(),
            additionalInfo = mapOf(
                "accessory" to accessory?.asMap(),
                "p2peStatus" to state.connectionData.p2peStatus?.asMap(),
                "connectionStatus" to state.connectionData.connectionStatus,
                "batteryStatus" to batteryData?.asMap(),
                "deviceCapabilities" to state.connectionData.deviceCapabilities?.map { it.asMap() }
            ).entries.mapNotNull { (key, value) -> value?.let { key to it } }.toMap(),
            forceUpgradeCheck = !OnoMiuraUtils.hasRequiredOnoEmvConfigVersion(
                terminalVersions["emv.cfg"]
            )
        )
    }

    /**
     * Finds the first capability whose name matches, ignoring case, and returns its trimmed value.
     * It returns null when nothing matches, or when the first match has no value.
     */
    fun getCapabilityValue(
        deviceCapabilities: List<OnoMiuraDeviceCapability>,
        capabilityName: String
    ): String? {
        return deviceCapabilities.filter { capabilityName.equals(it.name, true) }
            .map { it.value?.trim() }
            .firstOrNull()
    }

    /**
     * Example: the Hardware value "M010-A2" gives "M010", and "M006-B1" gives "SHUTTLE". It
     * returns null only when there is no Hardware capability or it has no value. A value without
     * any '-' is used whole.
     */
    fun terminalModel(deviceCapabilities: List<OnoMiuraDeviceCapability>): String? {

        val hardwareInfo = getCapabilityValue(deviceCapabilities, "Hardware")
            ?: return null

        // The model is the part before the first '-'; M006 hardware is reported as the Shuttle
        return hardwareInfo.split('-').firstOrNull()?.let { model ->
            model.takeIf {
                !it.equals("M006", ignoreCase = true)
            } ?: "SHUTTLE"
        }
    }

    /**
     * Turns a queue start timeout for a Miura command into MiuraStartTimeout and removes that
     * command from the queue. Timeouts for other services change nothing.
     */
    private fun startTimeout(
        state: MiuraData,
        action: QueueActions.StartTimeout
    ): StateMachineResult<MiuraData> {

        when (val command = action.queueCommand) {
            is MiuraCommandType -> {

                // The reference is cast to a Miura queue command without a check. This relies on
                // any Miura command type being queued as such a command.
                @Suppress("UNCHECKED_CAST")
                val commandTyped = action.actionReference as QueueCommand<IMiuraSDKService, MiuraCommandType>

                val actions = listOf(
                    MiuraActions.MiuraStartTimeout(command),
                    MiuraCommands.ClearMiuraCommand(commandTyped)
                )

                return StateMachineResult(state, actions)
            }
            else -> return StateMachineResult(state)
        }
    }

    private fun executionTimeout(
        state: MiuraData,
        action: QueueActions.ExecutionTimeout
    ): StateMachineResult<MiuraData> {
        // Same as startTimeout, for commands that started but did not finish. The result is
        // handled by miuraCommandExecutionTimeout.
        return if (action.queueCommand is MiuraCommandType) {
            StateMachineResult(
                state,
                listOf(
                    MiuraActions.MiuraExecutionTimeout(action.queueCommand as MiuraCommandType),
                    MiuraCommands.ClearMiuraCommand(
                        action.actionReference as QueueCommand<IMiuraSDKService, MiuraCommandType>
                    )
                )
            )
        } else {
            StateMachineResult(state)
        }
    }

    private fun serviceBusy(
        state: MiuraData,
        action: QueueActions.ServiceBusy
    ): StateMachineResult<MiuraData> {
        // Busy reports that involve a Miura command become MiuraServiceBusy. consumeAction does
        // not list that type, so it reaches unhandledAction and fails a running transaction or
        // connection.
        return if (action.attemptedCommand is MiuraCommandType || action.currentCommand is MiuraCommandType) {
            StateMachineResult(
                state,
                listOf(
                    MiuraActions.MiuraServiceBusy(
                        action.attemptedCommand as MiuraCommandType,
                        action.currentCommand as MiuraCommandType
                    )
                )
            )
        } else {
            StateMachineResult(state)
        }
    }

    /**
     * PinTimeoutUpdate decides whether the PIN entry timed out, and only for a Miura terminal.
     */
    private fun pinTimeout(
        state: MiuraData,
        action: TransactionActions.MaybePinEntryTimeout
    ): StateMachineResult<MiuraData> {
        return givenIsMiuraTerminal(action.terminal, state, PinTimeoutUpdate(state, action))
    }

    // A failed key injection is shown on the reader, which then goes back to its status checks.
    private fun rkiErrorFunction(state: MiuraData): (Terminal) -> StateMachineResult<MiuraData> = {
        StateMachineResult(
            state,
            listOf(
                MiuraCommands.DisplayText(OnoMiuraText.RKI_KEY_INJECTION_FAILED),
                MiuraActions.RestartTerminalStatusChecks()
            )
        )
    }

    /**
     * Asks the reader for its key check values. The terminal argument is not used, because
     * givenIsMiuraTerminal has already checked it.
     */
    private fun handleGetKeyCheckValuesFunction(state: MiuraData): (Terminal) -> StateMachineResult<MiuraData> = {
        StateMachineResult(state, listOf(MiuraCommands.GetKeyCheckValues()))
    }

    // The reader tells the cardholder that the signature is taken on the app, then that it is sent.
    private fun signatureRequiredFunction(state: MiuraData): (Terminal) -> StateMachineResult<MiuraData> = {
        StateMachineResult(state, listOf(MiuraCommands.DisplayText(OnoMiuraText.SIGN_ON_APP)))
    }

    private fun processingSignatureFunction(state: MiuraData): (Terminal) -> StateMachineResult<MiuraData> = {
        StateMachineResult(state, listOf(MiuraCommands.DisplayText(OnoMiuraText.SUBMITTING_SIGNATURE)))
    }

    // Runs the function only for a Miura terminal; otherwise the state is left unchanged.
    private fun givenIsMiuraTerminal(
        terminal: Terminal?,
        state: MiuraData,
        function: (Terminal) -> StateMachineResult<MiuraData>?
    ): StateMachineResult<MiuraData> {
        // The function may return null, and then the state is returned unchanged, the same as for
        // a terminal that is not a Miura.
        var result: StateMachineResult<MiuraData>? = null
        if (terminal != null && terminal.manufacturer == Manufacturer.MIURA) {
            result = function(terminal)
        }
        return result ?: StateMachineResult(state)
    }

    /**
     * Runs the function with the current transaction data. Without that data, the action is logged
     * with the given message and the state is kept, so the event is never treated as an error.
     */
    private fun givenNonNullTransactionData(
        state: MiuraData,
        action: Action,
        onNullIgnoreMessage: String,
        transactionDataFunction: (transactionData: TransactionData) -> StateMachineResult<MiuraData>
    ): StateMachineResult<MiuraData> {
        return state.transactionData
            ?.let { transactionDataFunction(it) }
            ?: ignoredAction(state = state, action = action, ignoreReason = onNullIgnoreMessage)
    }

    /**
     * Makes sure each connection step accepts only the reply it is waiting for. A reply that
     * arrives at another status is logged, with the actual and expected status, and ignored.
     */
    private fun givenConnectionState(
        state: MiuraData,
        expectedState: MiuraConnectionStatus,
        action: Action,
        function: () -> StateMachineResult<MiuraData>
    ): StateMachineResult<MiuraData> {
        return if (state.connectionData.connectionStatus == expectedState) function() else ignoredAction(
            state = state,
            action = action,
            ignoreReason = OnoMiuraStatusMessages.connectingMessageIgnored(
                action,
                state.connectionData.connectionStatus,
                expectedState
            )
        )
    }

    // The terminal info update is complete once PED config, MPI and OS have all been received.
    private fun MiuraData.didCompleteTerminalInfoUpdate() = when {
        // With no refresh running, this counts as complete. During a refresh it becomes true only
        // when PED config, MPI and OS are all non-null.
        !updatingTerminalInfo -> true
        else -> listOf(
            connectionData.pedConfig,
            connectionData.miuraMPI,
            connectionData.miuraOS
        ).count { it == null } == 0
    }

    /**
     * Holds all connection progress. connectionStatus is the current step, connectingRetries
     * counts the reconnects still allowed, and statusUpdateChecks is the battery check counter,
     * wrapped by totalStatusUpdateChecksRequired. The remaining fields cache what the reader
     * reported. Fresh instances replace it on disconnect and on a failed connection.
     */
    data class ConnectionData(
        val connectionStatus: MiuraConnectionStatus? = null,
        val connectingTerminal: Terminal? = null,
        val connectingRetries: Int = 3,
        val miuraOS: OnoMiuraOS? = null,
        val miuraMPI: OnoMiuraMPI? = null,
        val p2peStatus: OnoMiuraP2PEStatus? = null,
        val pedConfig: Map<String, String>? = null,
        val accessory: OnoMiuraAccessory? = null,
        val batteryStatus: OnoMiuraBatteryStatus? = null,
        val bluetoothInfo: Map<String, String>? = null,
        val deviceCapabilities: List<OnoMiuraDeviceCapability>? = null,
        val bluetoothDeviceConnected: Boolean? = null,
        val statusUpdateChecks: Int? = null
    )

    /**
     * Set when an abort is requested and read by transactionAborted. isAbortForNewTransaction
     * replays the start, isAbortTipping reports a tip abort, and with neither set the transaction
     * is reported as cancelled.
     */
    data class AbortMode(
        val isAbortForNewTransaction: Boolean = false,
        val isAbortTipping: Boolean = false
    )

    /**
     * The whole state of this machine. transactionData is null whenever no transaction or tip
     * request is running. The counts and delays set how often the battery is checked and when the
     * idle text comes back after a terminal info refresh.
     */
    data class MiuraData(
        val connectionData: ConnectionData = ConnectionData(),
        val transactionData: TransactionData? = null,
        val tipPromptSettings: TipPromptSettings = TipPromptSettings(),
        val totalStatusUpdateChecksRequired: Int = 12,
        val statusUpdateCheckDelay: Int = 10,
        val updateCompleteLengthSeconds: Int = 10,
        val updatingTerminalInfo: Boolean = false
    ) : StoreData {
        /**
         * Changes only the status and keeps every other connection field, unlike the fresh
         * ConnectionData used on disconnect.
         */
        fun updateConnectionState(connectionStatus: MiuraConnectionStatus): MiuraData {
            return copy(connectionData = connectionData.copy(connectionStatus = connectionStatus))
        }
    }

    /**
     * The prompt indexes, digit limits and placeholder that dispatchGetTipAmount sends to the
     * reader when it asks for a tip amount.
     */
    data class TipPromptSettings(
        val topLinePromptIndex: Int = 0,
        val secondLinePromptIndex: Int = 43,
        val thirdLinePromptIndex: Int = 0,
        val maxNumIntDigits: Int = 8,
        val numFractalDigits: Int = 2,
        val numberPlaceHolder: String = "0.00"
    ) {
        /**
         * Reads the tipping settings nested in the custom configuration. When there is no such
         * entry, the current settings are returned unchanged.
         */
        fun updatedFromMap(map: Map<String, Any?>): TipPromptSettings {
            // The nested value is cast to a map. A null value returns these settings as they are.
            val tipPromptSettings = map[TippingSettings.TIPPING_SETTINGS.dataKey] as Map<*, *>?
                ?: return this

            // Only non-negative values are taken (positive for the integer digit count); otherwise the current value stays
            val topLinePromptIndex = (tipPromptSettings[TippingSettings.TOP_LINE_PROMPT_INDEX.dataKey] as? Int)?.takeIf { it >= 0 } ?: this.topLinePromptIndex
            val secondLinePromptIndex = (tipPromptSettings[TippingSettings.SECOND_LINE_PROMPT_INDEX.dataKey] as? Int)?.takeIf { it >= 0 } ?: this.secondLinePromptIndex
            val thirdLinePromptIndex = (tipPromptSettings[TippingSettings.THIRD_LINE_PROMPT_INDEX.dataKey] as? Int)?.takeIf { it >= 0 } ?: this.thirdLinePromptIndex
            // The integer digit limit must be at least 1, because a limit of 0 would allow no
            // amount to be entered.
            val maxNumIntDigits = (tipPromptSettings[TippingSettings.MAX_NUM_INT_DIGITS.dataKey] as? Int)?.takeIf { it > 0 } ?: this.maxNumIntDigits
            val numFractalDigits = (tipPromptSettings[TippingSettings.NUM_FRACTAL_DIGITS.dataKey] as? Int)?.takeIf { it >= 0 } ?: this.numFractalDigits

            val result = this.copy(
                topLinePromptIndex = topLinePromptIndex,
                secondLinePromptIndex = secondLinePromptIndex,
                thirdLinePromptIndex = thirdLinePromptIndex,
                maxNumIntDigits = maxNumIntDigits,
                numFractalDigits = numFractalDigits
            )

            // The placeholder is always rebuilt from the fraction digit count, even when the map
            // did not change it. For example, 2 digits give "0.00", 3 give "0.000", and 0 give
            // "0".
            val fractalDigits = result.numFractalDigits.takeIf { it > 0 }

            val placeHolder = if (fractalDigits != null) "0.${"0".repeat(fractalDigits)}" else "0"
            return result.copy(numberPlaceHolder = placeHolder)
        }
    }

    /**
     * State machine whose state type is the nested MiuraData. A new TransactionData starts with zero
     * PIN events, no card data, no presentation mode, and both AbortMode flags false unless the caller
     * sets them.
     */
    // State of the Miura transaction that is currently in progress.
    data class TransactionData(
        val transactionAmount: Long,
        val transactionCurrency: OnoCurrency,
        val transactionStep: OnoMiuraTransactionStep,
        val cardAskingMode: CardPromptMode,
        val cardProvidedMode: PresentationMode? = null,
        val pinEventCount: Int = 0,
        val askForPin: Boolean = false,
        val askedAppSelection: Boolean = false,
        val abortMode: AbortMode = AbortMode(false, false),
        val cardData: OnoMiuraCardData? = null,
        val startedWithCardInserted: Boolean = false
    )
}
