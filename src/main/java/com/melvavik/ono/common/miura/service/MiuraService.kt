/*
 * Turns terminal operations into commands for one Miura command queue: connecting, transactions,
 * PIN and tip entry, device queries, key injection, updates and resets. Each public entry point
 * wraps a lambda for the device service in a QueueCommand, and the queue runs it once the service
 * is ready. Results and failures go back as dispatched actions. The class shares three pieces of
 * mutable state: a battery-check timer, an idle-screen timer and an RKI update that stays pending
 * between performUpdate and rkiFinished. A few lambdas clear their own command type from the
 * queue, and others pass the command type to the service call so the service can clear it.
 */
package com.melvavik.ono.common.miura.service

import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.miura.OnoMiuraUtils
import com.melvavik.ono.common.miura.models.OnoMiuraCardData
import com.melvavik.ono.common.miura.models.OnoMiuraOS
import com.melvavik.ono.common.miura.models.OnoMiuraText
import com.melvavik.ono.common.miura.service.miura.IMiuraSDKService
import com.melvavik.ono.common.miura.service.miura.MiuraCommandType
import com.melvavik.ono.common.miura.store.MiuraActions
import com.melvavik.ono.common.miura.store.MiuraCommands
import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.terminal.TerminalActions
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.terminal.enums.TerminalStatusMessage
import com.melvavik.ono.common.modules.terminal.models.AvailableUpdate
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.modules.updating.IOnoUpdateService
import com.melvavik.ono.common.queue.QueueCommand
import com.melvavik.ono.common.queue.TerminalCommandQueue
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.timer.ITimerJob
import com.melvavik.ono.common.utils.Messages
import kotlin.math.max

/**
 * Passes dispatch to OnoMiuraServiceProtocol, and every action in this class goes through that
 * inherited dispatch.
 */
@Suppress("TooManyFunctions")
internal class MiuraService(
    private val miuraCommandQueue: TerminalCommandQueue<IMiuraSDKService, MiuraCommandType>,
    dispatch: (Action) -> Unit,
    val updateService: IOnoUpdateService
) : OnoMiuraServiceProtocol(dispatch) {

    /**
     * Tag used by every Logger call in this class.
     */
    val tag = OnoMiuraUtils.loggingTag("MiuraService")
    /**
     * Publicly settable. connect, delayGetDeviceBatteryStatus and cancelScheduledTimers cancel it,
     * and only delayGetDeviceBatteryStatus assigns a new timer here.
     */
    var delayCheckStatusTimer: ITimerJob? = null
    /**
     * Written only by showIdleTextAfterMillis. Outside code can read it but cannot replace it.
     */
    var autoShowIdleScreenTimer: ITimerJob? = null
        private set
    /**
     * Holds an RKI update from the moment performUpdate starts it until rkiFinished reports it.
     * When it is null, rkiFinished does nothing.
     */
    var rkiAvailableUpdate: AvailableUpdate? = null
        private set

    override fun connect(terminal: Terminal) {
        // Stops a pending battery check before connecting. The idle-screen timer is left running.
        delayCheckStatusTimer?.cancel()
        // The 60-second execution timeout covers every connection attempt together, not each one.
        miuraCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch = dispatch,
                sdkServiceTag = miuraCommandQueue.sdkServiceTag,
                commandType = MiuraCommandType.CONNECT_TERMINAL,
                actionExecution = { it.connectTerminalWithRetries(terminal, retriesLeft = 3, lastError = null) },
                executionTimeoutMillis = 60_000L
            )
        )
    }

    /**
     * Recurses with a falling count. Starting at 3, attempts run with 3, 2, 1 and 0, so there are
     * four tries, and the fourth failure recurses with -1 and reports. On success nothing is
     * dispatched or cleared here.
     */
    private fun IMiuraSDKService.connectTerminalWithRetries(terminal: Terminal, retriesLeft: Int, lastError: Throwable?) {
        if (retriesLeft < 0) {
            // lastError is null only if the first call already had a negative count, because each
            // recursive call passes the caught exception.
            val failureMessage = if (lastError == null) {
                "all connection attempts failed"
            } else {
                lastError.message ?: "connect terminal threw an exception"
            }
            // Reports whether the terminal was paired together with the message, so handlers can
            // react to the two cases differently.
            dispatch(MiuraActions.TerminalConnectionFailed(failureMessage, terminal.isPaired))
            // Removes the CONNECT_TERMINAL command so the queue can move on after a final failure.
            miuraCommandQueue.clearIfAction(MiuraCommandType.CONNECT_TERMINAL)
            return
        }

        try {
            // The connector is set again on every attempt, so each retry starts from the
            // terminal's address.
            setConnector(terminal.address)
            this.openSession(terminal.serialNumber, terminal.address)
        } catch (e: Throwable) {
            // retryNo logs the attempts remaining, not the attempt number, so the first failure
            // logs 3.
            Logger.e(tag, "connectTerminalWithRetries: retryNo=$retriesLeft errorMessage=${e.message ?: e.toString()}")
            connectTerminalWithRetries(terminal, retriesLeft - 1, e)
        }
    }

    /**
     * Cancels both timers first, so neither a battery check nor the idle screen is dispatched
     * while the session closes.
     */
    override fun disconnect() {
        cancelScheduledTimers()
        miuraCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch = dispatch,
                sdkServiceTag = miuraCommandQueue.sdkServiceTag,
                commandType = MiuraCommandType.DISCONNECT_TERMINAL,
                actionExecution = { it.disconnectWithRetries(retriesLeft = 3, lastError = null) },
                executionTimeoutMillis = 60_000L
            )
        )
    }

    /**
     * Same four-try scheme as connecting. Here, though, both outcomes dispatch
     * TerminalDisconnected and clear DISCONNECT_TERMINAL: a null message on success, and the last
     * error's message after the fourth failure.
     */
    private fun IMiuraSDKService.disconnectWithRetries(retriesLeft: Int, lastError: Throwable?) {
        if (retriesLeft < 0) {
            // Falls back to a fixed message when there is no error or the error has no message.
            dispatch(MiuraActions.TerminalDisconnected(lastError?.message ?: "Exception occurred when disconnecting from the current terminal"))
            miuraCommandQueue.clearIfAction(MiuraCommandType.DISCONNECT_TERMINAL)
            return
        }

        try {
            closeSession()
            dispatch(MiuraActions.TerminalDisconnected(null))
            miuraCommandQueue.clearIfAction(MiuraCommandType.DISCONNECT_TERMINAL)
        } catch (e: Throwable) {
            Logger.e(tag, "disconnectWithRetries: retryNo=$retriesLeft errorMessage=${e.message ?: e.toString()}")
            disconnectWithRetries(retriesLeft - 1, e)
        }
    }

    override fun delaySetTerminalAvailable(terminal: Terminal) {
        // The timer is not stored, so cancelScheduledTimers and clearAllCommandFromQueue cannot
        // stop it, and TerminalAvailable is dispatched 4 seconds later whatever happens meanwhile.
        OnoSDK.timerFactory().startTimer(4_000L) {
            dispatch(TerminalActions.TerminalAvailable(terminal))
        }
    }

    /**
     * Cancels timers so the idle screen does not replace the card prompt. Event handlers are
     * registered before either start call, so card events raised by the start are caught.
     */
    override fun startTransaction(transactionAmount: Long, transactionCurrency: OnoCurrency, cardPresentationMode: CardPromptMode) {
        cancelScheduledTimers()
        miuraCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch = dispatch,
                sdkServiceTag = miuraCommandQueue.sdkServiceTag,
                commandType = MiuraCommandType.START_TRANSACTION,
                actionExecution = {
                    it.registerEventHandlers()

                    if (cardPresentationMode.canTapCard()) {
                        // Modes that allow tapping go contactless. The amount is narrowed with
                        // toInt(), which keeps only the low 32 bits, so it is exact only up to
                        // 2,147,483,647 minor units.
                        it.startContactlessTransaction(transactionAmount.toInt(), transactionCurrency.currencyCode, cardPresentationMode)
                    } else {
                        // The contact path builds the prompt from the mode, currency and amount,
                        // and waits for a card for WAIT_FOR_CARD_TIMEOUT_MILLIS. That limit is
                        // separate from the 20-second queue timeout below.
                        it.startContactTransaction(
                            OnoMiuraText.presentCardPrompt(cardPresentationMode, transactionCurrency, transactionAmount),
                            cardPresentationMode,
                            OnoMiuraUtils.WAIT_FOR_CARD_TIMEOUT_MILLIS
                        )
                    }
                },
                executionTimeoutMillis = 20_000L
            )
        )
    }

    /**
     * No executionTimeoutMillis is given here, so QueueCommand's default applies. The same holds
     * for processARPC, abortTransaction and the device queries.
     */
    override fun doEMV(transactionAmount: Long, transactionCurrency: OnoCurrency) {
        miuraCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch = dispatch,
                sdkServiceTag = miuraCommandQueue.sdkServiceTag,
                commandType = MiuraCommandType.DO_EMV,
                actionExecution = doEmvAction(transactionAmount, transactionCurrency)
            )
        )
    }

    override fun processARPC(arpc: SensitiveString) {
        miuraCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch = dispatch,
                sdkServiceTag = miuraCommandQueue.sdkServiceTag,
                commandType = MiuraCommandType.PROCESS_ARPC,
                actionExecution = processArpcAction(arpc)
            )
        )
    }

    /**
     * Unlike startTransaction, this does not cancel timers. finalizeTransaction is forwarded
     * unchanged to the service.
     */
    override fun abortTransaction(errorDetails: ErrorDetails, finalizeTransaction: Boolean) {
        miuraCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch = dispatch,
                sdkServiceTag = miuraCommandQueue.sdkServiceTag,
                commandType = MiuraCommandType.ABORT_TRANSACTION,
                actionExecution = abortTransactionAction(errorDetails, finalizeTransaction)
            )
        )
    }

    /**
     * executionTimeoutMillis is passed as an explicit null, as for the tip prompts and update
     * installation, all of which wait on user input or long device work.
     */
    override fun askForPin(transactionAmount: Long, transactionCurrency: OnoCurrency, onoMiuraCardData: OnoMiuraCardData, topLineLabel: String) {
        miuraCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch = dispatch,
                sdkServiceTag = miuraCommandQueue.sdkServiceTag,
                commandType = MiuraCommandType.ASK_FOR_PIN,
                actionExecution = askForPinAction(transactionAmount, transactionCurrency, onoMiuraCardData, topLineLabel),
                executionTimeoutMillis = null
            )
        )
    }

    /**
     * This and the following device queries reuse the prebuilt lambdas declared below, because
     * they take no arguments.
     */
    override fun getBatteryStatus() {
        miuraCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch = dispatch,
                sdkServiceTag = miuraCommandQueue.sdkServiceTag,
                commandType = MiuraCommandType.GET_BATTERY_STATUS,
                actionExecution = getBatteryStatusCommand
            )
        )
    }

    override fun getBluetoothInfo() {
        miuraCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch = dispatch,
                sdkServiceTag = miuraCommandQueue.sdkServiceTag,
                commandType = MiuraCommandType.GET_BLUETOOTH_INFO,
                actionExecution = getBluetoothInfoCommand
            )
        )
    }

    override fun getDeviceCapabilities() {
        miuraCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch = dispatch,
                sdkServiceTag = miuraCommandQueue.sdkServiceTag,
                commandType = MiuraCommandType.GET_DEVICE_CAPABILITIES,
                actionExecution = getDeviceCapabilitiesCommand
            )
        )
    }

    /**
     * The flag is captured when the command is queued and forwarded unchanged when it runs.
     */
    override fun getP2PEStatus(isKeyInjectionVerification: Boolean) {
        miuraCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch = dispatch,
                sdkServiceTag = miuraCommandQueue.sdkServiceTag,
                commandType = MiuraCommandType.GET_P2PE_STATUS,
                actionExecution = getP2PEStatusAction(isKeyInjectionVerification)
            )
        )
    }

    override fun getPEDConfig() {
        miuraCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch = dispatch,
                sdkServiceTag = miuraCommandQueue.sdkServiceTag,
                commandType = MiuraCommandType.GET_PED_CONFIG,
                actionExecution = getPEDConfigCommand
            )
        )
    }

    override fun getSoftwareInfo() {
        miuraCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch = dispatch,
                sdkServiceTag = miuraCommandQueue.sdkServiceTag,
                commandType = MiuraCommandType.GET_SOFTWARE_INFO,
                actionExecution = getSoftwareInfoCommand
            )
        )
    }

    /**
     * DISPLAY_TEXT is passed to the service as the command type to clear afterwards.
     */
    override fun displayText(miuraText: OnoMiuraText) {
        miuraCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch = dispatch,
                sdkServiceTag = miuraCommandQueue.sdkServiceTag,
                commandType = MiuraCommandType.DISPLAY_TEXT,
                actionExecution = displayTextAction(miuraText)
            )
        )
    }

    /**
     * The fourth line is replaced with "with " plus the device name. The name is read from the
     * service when the command runs, not when it is queued. The command clears itself as
     * IDLE_SESSION rather than DISPLAY_TEXT.
     */
    override fun idleSession(miuraText: OnoMiuraText) {
        miuraCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch = dispatch,
                sdkServiceTag = miuraCommandQueue.sdkServiceTag,
                commandType = MiuraCommandType.IDLE_SESSION,
                actionExecution = {
                    it.displayText(
                        miuraText = miuraText.copy(forthLineMaxOf21Chars = "with ${it.getDeviceName()}"),
                        clearCommandAfterExecution = MiuraCommandType.IDLE_SESSION
                    )
                }
            )
        )
    }

    /**
     * Clears TRANSACTION_COMPLETED right after the service call returns. An exception thrown by
     * the call would skip the clear.
     */
    override fun transactionCompleted() {
        miuraCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch = dispatch,
                sdkServiceTag = miuraCommandQueue.sdkServiceTag,
                commandType = MiuraCommandType.TRANSACTION_COMPLETED,
                actionExecution = {
                    it.transactionCompleted()
                    miuraCommandQueue.clearIfAction(MiuraCommandType.TRANSACTION_COMPLETED)
                }
            )
        )
    }

    /**
     * Cancels timers, then allows up to 10 minutes for the device to return its P2PE files.
     */
    override fun getDeviceP2PEFiles() {
        cancelScheduledTimers()
        miuraCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch = dispatch,
                sdkServiceTag = miuraCommandQueue.sdkServiceTag,
                commandType = MiuraCommandType.TERMINAL_GET_P2PE_FILES,
                actionExecution = getDeviceP2PEFilesCommand,
                executionTimeoutMillis = 600_000L // Wait 10 minutes for the keySets before returning an error.
            )
        )
    }

    /**
     * Unlike getDeviceP2PEFiles, this does not cancel timers before queueing the key injection.
     */
    override fun injectKeys(keyInjectionDataMap: SensitiveMap) {
        miuraCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch = dispatch,
                sdkServiceTag = miuraCommandQueue.sdkServiceTag,
                commandType = MiuraCommandType.TERMINAL_KEY_INJECTION,
                actionExecution = injectKeysAction(keyInjectionDataMap),
                executionTimeoutMillis = 600_000L // Allow 10 minutes to complete key injection before returning an error.
            )
        )
    }

    /**
     * Picks a branch by the first file's type. An empty file list gives null, which is not "RKI",
     * so it takes the download branch.
     */
    override fun performUpdate(availableUpdate: AvailableUpdate, os: OnoMiuraOS?) {
        Logger.i(tag, "Perform Update: $availableUpdate")
        cancelScheduledTimers()

        // Dispatched before branching, so the RKI path also shows the downloading message.
        dispatch(
            TerminalActions.ConnectingMessageUpdated(TerminalStatusMessage.UpdateMessages.DOWNLOADING_UPDATES.translated())
        )

        if (availableUpdate.files.firstOrNull()?.type == "RKI") {
            // Stored so rkiFinished can report this update once key injection ends elsewhere.
            rkiAvailableUpdate = availableUpdate
            dispatch(TerminalActions.InitiateRki())
        } else {
            // The download and verification run outside the queue. Only after onComplete is
            // PERFORM_UPDATE queued, with the downloaded byte arrays keyed by string as resultMap.
            updateService.downloadAndVerifyUpdate(
                availableUpdate = availableUpdate,
                onComplete = { resultMap ->
                    miuraCommandQueue.performActionOnServiceWhenReady(
                        QueueCommand(
                            dispatch = dispatch,
                            sdkServiceTag = miuraCommandQueue.sdkServiceTag,
                            commandType = MiuraCommandType.PERFORM_UPDATE,
                            actionExecution = performUpdateAction(availableUpdate, resultMap, os),
                            executionTimeoutMillis = null
                        )
                    )
                },
                onFailure = { errorMessage ->
                    dispatch(TerminalActions.UpdateFinished(availableUpdate, false, errorMessage, manufacturer = Manufacturer.MIURA))
                }
            )
        }
    }

    /**
     * If no RKI update is pending, nothing happens, so a repeated or unexpected call is ignored.
     */
    override fun rkiFinished(wasSuccessful: Boolean, errorMessage: String?) {
        rkiAvailableUpdate?.let {
            val action = TerminalActions.UpdateFinished(
                availableUpdate = it,
                wasSuccessful = wasSuccessful,
                errorMessage = Messages.Internal.rkiFailedError(errorMessage ?: "Unknown"),
                manufacturer = Manufacturer.MIURA
            )

            // Cleared before dispatching, so any later rkiFinished call, including one made while
            // these actions are handled, finds null and does nothing.
            rkiAvailableUpdate = null
            // Status checks are restarted before UpdateFinished is dispatched.
            dispatch(MiuraActions.RestartTerminalStatusChecks())
            dispatch(action)
        }
    }

    override fun doYouWantToTipPrompt(promptMessage: OnoMiuraText) {
        Logger.i(tag, "doYouWantToTipPrompt> Checking if the card holder wants to add Tip amount")
        // Cancelling the idle timer stops IdleSession from being dispatched while the cardholder
        // answers the prompt.
        cancelScheduledTimers()
        miuraCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch = dispatch,
                sdkServiceTag = miuraCommandQueue.sdkServiceTag,
                commandType = MiuraCommandType.DO_YOU_WANT_TO_TIP,
                actionExecution = doYouWantToTipPromptAction(promptMessage),
                executionTimeoutMillis = null
            )
        )
    }

    /**
     * All prompt indexes, digit limits and the placeholder are captured at queue time and
     * forwarded unchanged.
     */
    override fun askForTipAmount(topLinePromptIndex: Int, secondLinePromptIndex: Int, thirdLinePromptIndex: Int, maxNumIntDigits: Int, numFractalDigits: Int, numberPlaceHolder: String) {
        Logger.i(tag, "askForTipAmount> requesting the Tip amount")
        cancelScheduledTimers()
        miuraCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch = dispatch,
                sdkServiceTag = miuraCommandQueue.sdkServiceTag,
                commandType = MiuraCommandType.TIP_AMOUNT_ENTRY,
                actionExecution = askForTipAmountAction(
                    topLinePromptIndex,
                    secondLinePromptIndex,
                    thirdLinePromptIndex,
                    maxNumIntDigits,
                    numFractalDigits,
                    numberPlaceHolder
                ),
                executionTimeoutMillis = null
            )
        )
    }

    override fun enableKeypad() {
        // Timers are cancelled before logging and queueing, as in enableCardDataEvents.
        cancelScheduledTimers()
        Logger.i(tag, "enableKeypad")
        miuraCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch = dispatch,
                sdkServiceTag = miuraCommandQueue.sdkServiceTag,
                commandType = MiuraCommandType.ENABLE_KEYPAD,
                actionExecution = enableKeypadCommand
            )
        )
    }

    override fun enableCardDataEvents() {
        cancelScheduledTimers()
        Logger.i(tag, "enableCardDataEvents")
        miuraCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch = dispatch,
                sdkServiceTag = miuraCommandQueue.sdkServiceTag,
                commandType = MiuraCommandType.ENABLE_CARD_DATA_EVENTS,
                actionExecution = enableCardDataEventsCommand
            )
        )
    }

    /**
     * Clears UNREGISTER_LISTENERS itself right after the service call.
     */
    override fun unregisterDeviceConnectionListeners() {
        miuraCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch = dispatch,
                sdkServiceTag = miuraCommandQueue.sdkServiceTag,
                commandType = MiuraCommandType.UNREGISTER_LISTENERS,
                actionExecution = {
                    it.unregisterDeviceConnectionListeners()
                    miuraCommandQueue.clearIfAction(MiuraCommandType.UNREGISTER_LISTENERS)
                }
            )
        )
    }

    /**
     * Removes only this command object. Timers and other queued commands are left alone.
     */
    override fun clearCommandFromQueue(command: QueueCommand<IMiuraSDKService, MiuraCommandType>) {
        Logger.i(tag, "clearCommand: command = $command")
        miuraCommandQueue.clearSpecificAction(command)
    }

    /**
     * A new delay replaces any pending one. Multiplying by 1000L works in Long, so 5 becomes 5000
     * ms with no Int overflow for large inputs.
     */
    override fun delayGetDeviceBatteryStatus(delayInSeconds: Int) {
        delayCheckStatusTimer?.cancel()
        delayCheckStatusTimer = OnoSDK.timerFactory().startTimer(delayInSeconds * 1000L) {
            dispatch(MiuraCommands.GetBatteryStatusInfo())
        }
    }

    override fun showIdleTextAfterMillis(timeMillis: Long) {
        // Negative times clamp to 0. For example, -500 becomes 0, which cancels any pending timer
        // and stores null, while 3000 replaces the old timer with a 3-second one.
        val validTimeMillis = max(0L, timeMillis)
        autoShowIdleScreenTimer = if (validTimeMillis == 0L) {
            autoShowIdleScreenTimer?.cancel()
            null
        } else {
            autoShowIdleScreenTimer?.cancel()
            OnoSDK.timerFactory().startTimer(validTimeMillis) {
                dispatch(MiuraCommands.IdleSession())
            }
        }
    }

    /**
     * Cancels both stored timers as well as emptying the queue. The untracked timer from
     * delaySetTerminalAvailable keeps running.
     */
    override fun clearAllCommandFromQueue(reason: String) {
        Logger.d(tag, "Clearing all miura commands from the queue and terminate scheduled timers because of: $reason")
        cancelScheduledTimers()
        miuraCommandQueue.clearAllEnqueuedCommands()
    }

    /**
     * Each callback clears HARD_RESET first, then dispatches its actions in list order. Which
     * callback runs is decided by the service.
     */
    override fun hardResetAndReconnectDevice(dispatchOnReconnect: List<Action>, dispatchOnDisconnected: List<Action>) {
        val onReconnect = {
            miuraCommandQueue.clearIfAction(MiuraCommandType.HARD_RESET)
            dispatchOnReconnect.forEach { dispatch(it) }
        }
        val onDisconnected = {
            miuraCommandQueue.clearIfAction(MiuraCommandType.HARD_RESET)
            dispatchOnDisconnected.forEach { dispatch(it) }
        }

        // The queue is emptied first, so the reset does not wait behind earlier commands. This
        // also cancels both timers.
        clearAllCommandFromQueue("Hard resetting the card machine.")
        miuraCommandQueue.performActionOnServiceWhenReady(
            QueueCommand(
                dispatch = dispatch,
                sdkServiceTag = miuraCommandQueue.sdkServiceTag,
                commandType = MiuraCommandType.HARD_RESET,
                actionExecution = hardResetAndReconnectDeviceAction(onReconnect, onDisconnected)
            )
        )
    }

    /**
     * Answers at once with an empty map, without queueing a command or contacting the device.
     */
    override fun getKeyCheckValues() {
        dispatch(TerminalActions.GotKeyCheckValues(emptyMap()))
    }

    // What each queued command does on the device service once it reaches the head of the queue.
    private val getBatteryStatusCommand: (IMiuraSDKService) -> Unit = { it.getBatteryStatus() }
    private val getBluetoothInfoCommand: (IMiuraSDKService) -> Unit = { it.getBluetoothInfo() }
    private val getDeviceCapabilitiesCommand: (IMiuraSDKService) -> Unit = { it.getDeviceCapabilities() }
    private val getPEDConfigCommand: (IMiuraSDKService) -> Unit = { it.getPEDConfig() }
    private val getSoftwareInfoCommand: (IMiuraSDKService) -> Unit = { it.getSoftwareInfo() }
    private val getDeviceP2PEFilesCommand: (IMiuraSDKService) -> Unit = { it.getDeviceP2PEFiles() }
    private val enableKeypadCommand: (IMiuraSDKService) -> Unit = { it.enableKeypad() }
    /**
     * Registers handlers before enabling card status, the same order startTransaction uses.
     * ENABLE_CARD_DATA_EVENTS is passed so the service can clear that command.
     */
    private val enableCardDataEventsCommand: (IMiuraSDKService) -> Unit = {
        it.registerEventHandlers()
        it.cardStatus(true, MiuraCommandType.ENABLE_CARD_DATA_EVENTS)
    }

    /**
     * These factory functions capture their arguments when the command is queued, so a command
     * that runs later still uses the values from the original call.
     */
    private fun doEmvAction(transactionAmount: Long, transactionCurrency: OnoCurrency): (IMiuraSDKService) -> Unit =
        { it.doEMV(transactionAmount, transactionCurrency) }

    private fun processArpcAction(arpc: SensitiveString): (IMiuraSDKService) -> Unit = { it.processARPC(arpc) }

    private fun abortTransactionAction(errorDetails: ErrorDetails, finalizeTransaction: Boolean): (IMiuraSDKService) -> Unit =
        { it.abortTransaction(errorDetails, finalizeTransaction) }

    private fun askForPinAction(
        transactionAmount: Long,
        transactionCurrency: OnoCurrency,
        onoMiuraCardData: OnoMiuraCardData,
        topLineLabel: String
    ): (IMiuraSDKService) -> Unit = { it.askForPin(transactionAmount, transactionCurrency, onoMiuraCardData, topLineLabel) }

    private fun getP2PEStatusAction(isKeyInjectionVerification: Boolean): (IMiuraSDKService) -> Unit =
        { it.getP2PEStatus(isKeyInjectionVerification) }

    private fun displayTextAction(miuraText: OnoMiuraText): (IMiuraSDKService) -> Unit =
        { it.displayText(miuraText, MiuraCommandType.DISPLAY_TEXT) }

    private fun injectKeysAction(keyInjectionDataMap: SensitiveMap): (IMiuraSDKService) -> Unit = { it.injectKeys(keyInjectionDataMap) }

    /**
     * Receives the map produced by downloadAndVerifyUpdate and passes it, with the optional OS, to
     * the service.
     */
    private fun performUpdateAction(
        availableUpdate: AvailableUpdate,
        downloadedFiles: Map<String, ByteArray>,
        os: OnoMiuraOS?
    ): (IMiuraSDKService) -> Unit = { it.performUpdate(availableUpdate, downloadedFiles, os) }

    private fun doYouWantToTipPromptAction(promptMessage: OnoMiuraText): (IMiuraSDKService) -> Unit =
        { it.doYouWantToTipPrompt(promptMessage) }

    private fun askForTipAmountAction(
        topLinePromptIndex: Int,
        secondLinePromptIndex: Int,
        thirdLinePromptIndex: Int,
        maxNumIntDigits: Int,
        numFractalDigits: Int,
        numberPlaceHolder: String
    ): (IMiuraSDKService) -> Unit = {
        it.askForTipAmount(topLinePromptIndex, secondLinePromptIndex, thirdLinePromptIndex, maxNumIntDigits, numFractalDigits, numberPlaceHolder)
    }

    /**
     * The two callbacks built in hardResetAndReconnectDevice are handed to the service unchanged.
     */
    private fun hardResetAndReconnectDeviceAction(onReconnect: () -> Unit, onDisconnected: () -> Unit): (IMiuraSDKService) -> Unit =
        { it.hardResetAndReconnectDevice(onReconnect, onDisconnected) }

    /**
     * Cancels the timers but leaves the field references set. Only showIdleTextAfterMillis with a
     * zero delay sets autoShowIdleScreenTimer to null.
     */
    private fun cancelScheduledTimers() {
        delayCheckStatusTimer?.cancel()
        autoShowIdleScreenTimer?.cancel()
    }
}
