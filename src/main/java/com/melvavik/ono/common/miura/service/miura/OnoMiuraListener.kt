/*
 * Turns callbacks from the Miura terminal service into store actions, each handed to the dispatch
 * function given at construction. Most callbacks first ask miuraCommandQueue to clear the command
 * type they answer, so the queue can move on, and then dispatch a matching success or failure
 * action. Null or incomplete Bluetooth, PED config and P2PE status results are sent down the
 * matching failure callback instead. The listener also holds an insert-or-swipe timeout timer:
 * setInsertOrSwipeTimeoutTimer replaces it, and real transactional card data cancels it.
 */
package com.melvavik.ono.common.miura.service.miura

import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.miura.OnoMiuraUtils
import com.melvavik.ono.common.miura.enums.MiuraDeviceStatus
import com.melvavik.ono.common.miura.enums.OnoMiuraButton
import com.melvavik.ono.common.miura.enums.OnoMiuraTransactionError
import com.melvavik.ono.common.miura.models.OnoMiuraBatteryStatus
import com.melvavik.ono.common.miura.models.OnoMiuraCardData
import com.melvavik.ono.common.miura.models.OnoMiuraDeviceCapability
import com.melvavik.ono.common.miura.models.OnoMiuraMPI
import com.melvavik.ono.common.miura.models.OnoMiuraOS
import com.melvavik.ono.common.miura.models.OnoMiuraP2PEStatus
import com.melvavik.ono.common.miura.models.OnoMiuraText
import com.melvavik.ono.common.miura.store.MiuraActions
import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.terminal.TerminalActions
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.terminal.models.AvailableUpdate
import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.queue.TerminalCommandQueue
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.timer.ITimerJob

/**
 * dispatch is passed to OnoMiuraListenerProtocol and used by every callback here to send its
 * action.
 */
class OnoMiuraListener(
    dispatch: (Action) -> Unit
) : OnoMiuraListenerProtocol(dispatch) {
    /**
     * Holds at most one live timer job; the private setter means only this class can replace it,
     * through setInsertOrSwipeTimeoutTimer, and onCardDataProvided cancels it for
     * non-initialization card data.
     */
    var insertOrSwipeTimeoutTimer: ITimerJob? = null
        private set
    val tag = OnoMiuraUtils.loggingTag("OnoMiuraListener")
    /**
     * Stays null until code in the same module assigns it; every clear uses a safe call, so with
     * no queue the callbacks still dispatch their actions but clear nothing.
     */
    internal var miuraCommandQueue: TerminalCommandQueue<IMiuraSDKService, MiuraCommandType>? = null

    override fun onGetSoftwareInfo(miuraOS: OnoMiuraOS, miuraMPI: OnoMiuraMPI) {
        Logger.d(tag, "onGetSoftwareInfo: OS=$miuraOS MPI=$miuraMPI")
        // Success and failure both clear GET_SOFTWARE_INFO, so the command ends whichever way the
        // terminal answers.
        miuraCommandQueue?.clearIfAction(MiuraCommandType.GET_SOFTWARE_INFO)
        dispatch(MiuraActions.SoftwareInfo(miuraOS, miuraMPI))
    }

    override fun onGetSoftwareInfoFailed(reason: String) {
        Logger.d(tag, "onGetSoftwareInfoFailed: $reason")
        miuraCommandQueue?.clearIfAction(MiuraCommandType.GET_SOFTWARE_INFO)
        dispatch(MiuraActions.GetSoftwareInfoFailed(reason))
    }

    override fun terminalConnected() {
        Logger.d(tag, "terminalConnected")
        // Leaves the queue alone; the CONNECT_TERMINAL command is cleared in onOpenSessionComplete
        // instead.
        dispatch(MiuraActions.TerminalConnected())
    }

    override fun terminalDisconnected() {
        Logger.d(tag, "terminalDisconnected")
        miuraCommandQueue?.clearIfAction(MiuraCommandType.DISCONNECT_TERMINAL)
        // Clears DISCONNECT_TERMINAL and reports the disconnect with a null errorMessage.
        dispatch(MiuraActions.TerminalDisconnected(errorMessage = null))
    }

    override fun terminalConnectingMessageUpdated(connectingMessage: String) {
        Logger.d(tag, "terminalConnectingMessageUpdated: $connectingMessage")
        // Dispatches a TerminalActions action rather than a MiuraActions one, and clears nothing,
        // because a message update does not end a command.
        dispatch(TerminalActions.ConnectingMessageUpdated(connectingMessage))
    }

    override fun onAbortTransaction() {
        Logger.d(tag, "onAbortTransaction")
        // Both abort outcomes clear ABORT_TRANSACTION, so the queue is freed whether or not the
        // abort worked.
        miuraCommandQueue?.clearIfAction(MiuraCommandType.ABORT_TRANSACTION)
        dispatch(MiuraActions.TransactionAborted())
    }

    override fun onUnableToAbortTransaction() {
        Logger.d(tag, "onUnableToAbortTransaction")
        miuraCommandQueue?.clearIfAction(MiuraCommandType.ABORT_TRANSACTION)
        dispatch(MiuraActions.UnableToAbortTransaction())
    }

    override fun onByPassPinEntry() {
        Logger.d(tag, "onByPassPinEntry")
        // Bypass, provided data, cancel or timeout, and failure all clear ASK_FOR_PIN, so any end
        // of PIN entry frees the queue.
        miuraCommandQueue?.clearIfAction(MiuraCommandType.ASK_FOR_PIN)
        dispatch(MiuraActions.BypassPinEntry())
    }

    override fun onPinDataProvided(pinData: SensitiveString?, pinKsn: SensitiveString?) {
        // Only the event name is logged; pinData and pinKsn, which may each be null, go into the
        // action exactly as received.
        Logger.d(tag, "onPinDataProvided")
        miuraCommandQueue?.clearIfAction(MiuraCommandType.ASK_FOR_PIN)
        dispatch(MiuraActions.PinDataProvided(pinData, pinKsn))
    }

    override fun onPinEntryCancelledOrTimeout() {
        Logger.d(tag, "onPinEntryCancelledOrTimeout")
        miuraCommandQueue?.clearIfAction(MiuraCommandType.ASK_FOR_PIN)
        dispatch(MiuraActions.PinEntryCancelledOrTimeout())
    }

    override fun onPinEntryFailed(reason: String) {
        Logger.d(tag, "onPinEntryFailed: $reason")
        miuraCommandQueue?.clearIfAction(MiuraCommandType.ASK_FOR_PIN)
        dispatch(MiuraActions.PinEntryFailed(reason))
    }

    override fun onGetBatteryStatusInfo(chargingStatus: Int, batteryLevel: Int) {
        // The raw charging status and level are wrapped in OnoMiuraBatteryStatus first, so the log
        // line and the action use the same model.
        val status = OnoMiuraBatteryStatus(chargingStatus, batteryLevel)
        Logger.d(tag, "onGetBatteryStatusInfo: $status")
        miuraCommandQueue?.clearIfAction(MiuraCommandType.GET_BATTERY_STATUS)
        dispatch(MiuraActions.BatteryStatusInfo(status))
    }

    override fun onGetBatteryStatusInfoFailed(reason: String) {
        Logger.d(tag, "onGetBatteryStatusInfoFailed: $reason")
        miuraCommandQueue?.clearIfAction(MiuraCommandType.GET_BATTERY_STATUS)
        dispatch(MiuraActions.GetBatteryStatusFailed(reason))
    }

    override fun onGetBluetoothInfo(bluetoothInfo: Map<String, String>?) {
        Logger.d(tag, "onGetBluetoothInfo: $bluetoothInfo")
        // A null map counts as a failure: onGetBluetoothInfoFailed then clears GET_BLUETOOTH_INFO
        // and dispatches GetBluetoothInfoFailed, so each branch clears the command exactly once.
        if (bluetoothInfo != null) {
            miuraCommandQueue?.clearIfAction(MiuraCommandType.GET_BLUETOOTH_INFO)
            dispatch(MiuraActions.BluetoothInfo(bluetoothInfo))
        } else {
            onGetBluetoothInfoFailed("we got Null bluetooth info")
        }
    }

    override fun onGetBluetoothInfoFailed(reason: String) {
        Logger.d(tag, "onGetBluetoothInfoFailed: $reason")
        miuraCommandQueue?.clearIfAction(MiuraCommandType.GET_BLUETOOTH_INFO)
        dispatch(MiuraActions.GetBluetoothInfoFailed(reason))
    }

    override fun onGetDeviceCapabilities(deviceCapabilities: List<OnoMiuraDeviceCapability>) {
        Logger.d(tag, "onGetDeviceCapabilities: $deviceCapabilities")
        miuraCommandQueue?.clearIfAction(MiuraCommandType.GET_DEVICE_CAPABILITIES)
        dispatch(MiuraActions.DeviceCapabilities(deviceCapabilities))
    }

    override fun onGetDeviceCapabilitiesFailed(reason: String) {
        Logger.d(tag, "onGetDeviceCapabilitiesFailed: $reason")
        miuraCommandQueue?.clearIfAction(MiuraCommandType.GET_DEVICE_CAPABILITIES)
        dispatch(MiuraActions.GetDeviceCapabilitiesFailed(reason))
    }

    override fun onGetP2PEStatusInfo(
        isInitialized: Boolean?,
        isPinReady: Boolean?,
        isSREDReady: Boolean?,
        isKeyInjectionVerification: Boolean
    ) {
        Logger.d(
            tag, "onGetP2PEStatusInfo: isInitialized=$isInitialized " +
                    "isPinReady=$isPinReady isSREDReady=$isSREDReady"
        )
        // If any of the three flags is null, the result is a failure. For example,
        // isInitialized=true and isPinReady=null leads to GetP2PEStatusFailed("we got Null
        // P2PEStatus", flag). isKeyInjectionVerification is non-null, so it is never checked and
        // is passed through on both paths.
        if (isInitialized == null || isPinReady == null || isSREDReady == null) {
            onGetP2PEStatusInfoFailed("we got Null P2PEStatus", isKeyInjectionVerification)
        } else {
            // After the null check the three flags smart-cast to Boolean, so the non-null model
            // can be built from them.
            val status = OnoMiuraP2PEStatus(
                isInitialised = isInitialized,
                isPINReady = isPinReady,
                isSREDReady = isSREDReady
            )
            miuraCommandQueue?.clearIfAction(MiuraCommandType.GET_P2PE_STATUS)
            dispatch(MiuraActions.P2PEStatusInfo(status, isKeyInjectionVerification))
        }
    }

    override fun onGetP2PEStatusInfoFailed(reason: String, isKeyInjectionVerification: Boolean) {
        Logger.d(
            tag, "onGetP2PEStatusInfoFailed: isKeyInjectionVerification=$isKeyInjectionVerification, " +
                    "reason=$reason"
        )
        miuraCommandQueue?.clearIfAction(MiuraCommandType.GET_P2PE_STATUS)
        dispatch(MiuraActions.GetP2PEStatusFailed(reason, isKeyInjectionVerification))
    }

    override fun onGetPEDConfigInfo(versionMap: Map<String, String>?) {
        Logger.d(tag, "onGetPEDConfigInfo: $versionMap")
        // Same pattern as Bluetooth info: a null map is sent to onGetPEDConfigInfoFailed, which
        // clears GET_PED_CONFIG itself.
        if (versionMap != null) {
            miuraCommandQueue?.clearIfAction(MiuraCommandType.GET_PED_CONFIG)
            dispatch(MiuraActions.PEDConfigInfo(versionMap))
        } else {
            onGetPEDConfigInfoFailed("we got Null PED config")
        }
    }

    override fun onGetPEDConfigInfoFailed(reason: String) {
        Logger.d(tag, "onGetPEDConfigInfoFailed: $reason")
        miuraCommandQueue?.clearIfAction(MiuraCommandType.GET_PED_CONFIG)
        dispatch(MiuraActions.GetPEDConfigFailed(reason))
    }

    override fun onTextDisplayed(clearCommandAfterExecution: MiuraCommandType, shownMessage: OnoMiuraText) {
        Logger.d(tag, "onTextDisplayed")
        // The caller supplies the command type to clear instead of it being fixed here, so one
        // callback serves whichever display command showed the text.
        miuraCommandQueue?.clearIfAction(clearCommandAfterExecution)
        dispatch(MiuraActions.TextDisplayedSuccessfully(shownMessage))
    }

    override fun onTextDisplayedFailed(clearCommandAfterExecution: MiuraCommandType, shownMessage: OnoMiuraText) {
        Logger.d(tag, "onTextDisplayedFailed")
        miuraCommandQueue?.clearIfAction(clearCommandAfterExecution)
        dispatch(MiuraActions.TextDisplayFailed(shownMessage))
    }

    override fun onAwaitingCard(cardPresentationMode: CardPromptMode) {
        Logger.d(tag, "onAwaitingCard: cardPresentationMode=$cardPresentationMode")
        // START_TRANSACTION counts as done once the terminal is waiting for a card. The prompt
        // mode reaches the action only as a string such as "Prompt mode: X".
        miuraCommandQueue?.clearIfAction(MiuraCommandType.START_TRANSACTION)
        dispatch(MiuraActions.AwaitingCard("Prompt mode: $cardPresentationMode"))
    }

    override fun onCardTapped(nfcAuthorizationTLV: ByteArray) {
        Logger.d(tag, "onCardTapped")
        miuraCommandQueue?.clearIfAction(MiuraCommandType.START_TRANSACTION)
        // A contactless tap also answers START_TRANSACTION; the raw bytes go through
        // OnoMiuraUtils.fromBytesToTlv before dispatch.
        dispatch(MiuraActions.CardTapped(OnoMiuraUtils.fromBytesToTlv(nfcAuthorizationTLV)))
    }

    override fun onStartTransactionFailed(cardPresentationMode: CardPromptMode, transactionError: OnoMiuraTransactionError?) {
        Logger.d(
            tag, "onStartTransactionFailed: cardPresentationMode=$cardPresentationMode " +
                    "transactionError=$transactionError"
        )
        miuraCommandQueue?.clearIfAction(MiuraCommandType.START_TRANSACTION)
        dispatch(MiuraActions.StartTransactionFailed(cardPresentationMode, transactionError))
    }

    override fun onCardInserted(emvAuthorizationTLV: ByteArray) {
        Logger.d(tag, "onCardInserted")
        // An inserted card answers DO_EMV rather than START_TRANSACTION, so it clears that command
        // type.
        miuraCommandQueue?.clearIfAction(MiuraCommandType.DO_EMV)
        dispatch(MiuraActions.CardInserted(OnoMiuraUtils.fromBytesToTlv(emvAuthorizationTLV)))
    }

    override fun onEMVFailed(transactionError: OnoMiuraTransactionError?) {
        Logger.d(tag, "onEMVFailed: $transactionError")
        miuraCommandQueue?.clearIfAction(MiuraCommandType.DO_EMV)
        dispatch(MiuraActions.EmvFailed(transactionError))
    }

    override fun onProcessARPC(finalizationTLV: ByteArray?) {
        Logger.d(tag, "onProcessARPC")
        miuraCommandQueue?.clearIfAction(MiuraCommandType.PROCESS_ARPC)
        // With a null finalization TLV the conversion is skipped and ArpcProcessResult carries
        // null.
        val emvFinalizationData = finalizationTLV?.let { OnoMiuraUtils.fromBytesToTlv(finalizationTLV) }
        dispatch(MiuraActions.ArpcProcessResult(emvFinalizationData))
    }

    override fun onProcessARPCFailed(transactionError: OnoMiuraTransactionError?) {
        Logger.d(tag, "onProcessARPCFailed: $transactionError")
        miuraCommandQueue?.clearIfAction(MiuraCommandType.PROCESS_ARPC)
        dispatch(MiuraActions.ArpcFailed(transactionError))
    }

    override fun onUpdateFinished(
        availableUpdate: AvailableUpdate,
        wasSuccessful: Boolean,
        errorMessage: String?
    ) {
        // Nothing is logged here. The result goes out as a TerminalActions.UpdateFinished action
        // tagged with Manufacturer.MIURA.
        miuraCommandQueue?.clearIfAction(MiuraCommandType.PERFORM_UPDATE)
        dispatch(
            TerminalActions.UpdateFinished(
                availableUpdate = availableUpdate,
                wasSuccessful = wasSuccessful,
                errorMessage = errorMessage,
                manufacturer = Manufacturer.MIURA
            )
        )
    }

    override fun tipAmountEntered(amount: Int) {
        Logger.d(tag, "tipAmountEntered: amount $amount")
        miuraCommandQueue?.clearIfAction(MiuraCommandType.TIP_AMOUNT_ENTRY)
        // The amount is dispatched as the Int the terminal reported, with no conversion.
        dispatch(MiuraActions.TipAmountEntered(amount))
    }

    override fun onGetPedFileProgress(
        fileName: String,
        progress: Float,
        fileNumber: Int,
        totalNumberOfFiles: Int
    ) {
        Logger.d(
            tag, "onGetPedFileProgress: fileName=$fileName, progress=$progress, " +
                    "fileNumber=$fileNumber, totalNumberOfFiles=$totalNumberOfFiles"
        )
        // This and the next two callbacks report intermediate file-transfer steps, so they clear
        // nothing; TERMINAL_GET_P2PE_FILES is cleared by onRkiPedFiles.
        dispatch(MiuraActions.GetFileProgress(fileName, progress, fileNumber, totalNumberOfFiles))
    }

    override fun onGettingPedFile(fileName: String, fileNumber: Int, totalNumberOfFiles: Int) {
        Logger.d(
            tag, "onGettingPedFile: fileName=$fileName, fileNumber=$fileNumber, " +
                    "totalNumberOfFiles=$totalNumberOfFiles"
        )
        dispatch(MiuraActions.GettingFileFromPed(fileName, fileNumber, totalNumberOfFiles))
    }

    override fun onWritingPedFile(fileName: String, fileSize: Int, fileNumber: Int, totalNumberOfFiles: Int) {
        Logger.d(tag, "onWritingPedFile: fileName=$fileName. fileSize=$fileSize")
        dispatch(MiuraActions.WritingFileToPed(fileName, fileSize, fileNumber, totalNumberOfFiles))
    }

    override fun onRkiPedFiles(fileDataMap: Map<String, String>) {
        // Only the file count is logged. The map is wrapped in SensitiveMap before it leaves this
        // class.
        Logger.d(tag, "onRkiPedFiles: numberOfFiles = ${fileDataMap.size}")
        miuraCommandQueue?.clearIfAction(MiuraCommandType.TERMINAL_GET_P2PE_FILES)
        dispatch(MiuraActions.RkiFiles(SensitiveMap(fileDataMap)))
    }

    override fun onSuccessfulKeyInjection() {
        Logger.d(tag, "onSuccessfulKeyInjection")
        // KeyInjectionSuccessful is dispatched only after TERMINAL_KEY_INJECTION has been cleared.
        miuraCommandQueue?.clearIfAction(MiuraCommandType.TERMINAL_KEY_INJECTION)
        dispatch(MiuraActions.KeyInjectionSuccessful())
    }

    override fun onAsyncProcessException(commandType: MiuraCommandType, exceptionDescription: String, exceptionCause: Throwable?) {
        Logger.d(
            tag,
            "onAsyncProcessException: asyncProcessID=$commandType, exceptionDescription=$exceptionDescription, exceptionCause.present=${exceptionCause != null}"
        )
        // The failing process supplies its own command type, so whichever command threw is the one
        // cleared. The log records only whether a cause is present.
        miuraCommandQueue?.clearIfAction(commandType)
        dispatch(MiuraActions.AsyncProcessException(commandType, exceptionDescription, exceptionCause))
    }

    override fun onOpenSessionComplete(isConnected: Boolean, errorMessage: String?) {
        // Here the action is dispatched before CONNECT_TERMINAL is cleared, the reverse of most
        // callbacks. On failure the errorMessage, possibly null, is passed through.
        if (isConnected) {
            dispatch(MiuraActions.TerminalConnected())
        } else {
            dispatch(MiuraActions.TerminalConnectionFailed(errorMessage))
        }
        miuraCommandQueue?.clearIfAction(MiuraCommandType.CONNECT_TERMINAL)
    }

    override fun onDeviceStatusChanged(
        miuraDeviceStatus: MiuraDeviceStatus,
        statusText: String
    ) {
        // A status change can end either DO_EMV or START_TRANSACTION, so both are offered in one
        // call to clearIfOneOfActions.
        miuraCommandQueue?.clearIfOneOfActions(setOf(MiuraCommandType.DO_EMV, MiuraCommandType.START_TRANSACTION))
        dispatch(MiuraActions.DeviceStatusChange(miuraDeviceStatus, statusText))
    }

    override fun onKeyPressed(pressedButton: OnoMiuraButton?, keyIndex: Int) {
        // A null button means the key index did not map to an OnoMiuraButton, so the raw keyIndex
        // is dispatched instead. Key presses never clear the queue.
        if (pressedButton == null) {
            dispatch(MiuraActions.UnknownKeyPressed(keyIndex))
        } else {
            dispatch(MiuraActions.KeyPressed(pressedButton))
        }
    }

    override fun keypadStatus(isEnabled: Boolean) {
        // The keypad status report clears ENABLE_KEYPAD, whether the keypad ended up enabled or
        // disabled.
        miuraCommandQueue?.clearIfAction(MiuraCommandType.ENABLE_KEYPAD)
        dispatch(MiuraActions.KeypadStatus(isEnabled))
    }

    override fun onCardDataProvided(onoMiuraCardData: OnoMiuraCardData) {
        // Initialization data leaves the timeout timer running; only transactional card data
        // cancels it. Both kinds clear ENABLE_CARD_DATA_EVENTS and are dispatched.
        if (onoMiuraCardData.isInitializationData()) {
            Logger.d(tag, "onCardDataProvided - a dummy card data")
        } else {
            Logger.d(tag, "onCardDataProvided - a valid transactional card data")
            insertOrSwipeTimeoutTimer?.cancel()
        }
        miuraCommandQueue?.clearIfAction(MiuraCommandType.ENABLE_CARD_DATA_EVENTS)
        dispatch(MiuraActions.CardData(onoMiuraCardData))
    }

    override fun setInsertOrSwipeTimeoutTimer(timerJob: ITimerJob) {
        Logger.d(tag, "setInsertOrSwipeTimeoutTimerJob")
        // The previous timer is cancelled before it is replaced, so at most one stays live. On the
        // first call the field is null and the safe call does nothing.
        insertOrSwipeTimeoutTimer?.cancel()
        insertOrSwipeTimeoutTimer = timerJob
    }
}
