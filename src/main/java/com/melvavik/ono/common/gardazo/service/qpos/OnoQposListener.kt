/*
 * Receives callbacks from a QPOS card terminal and turns them into actions passed to the injected
 * dispatch function, which is how terminal results reach the rest of the SDK. Most handlers first
 * check or clear the command that qposCommandQueue reports as busy, so the queue can move on, and
 * then dispatch. The busy command also tells apart results that share one callback, such as
 * terminal info versus terminal status, or a cancel during a quick reset. Card data and TLV
 * strings are wrapped in SensitiveString or SensitiveMap before they are logged or dispatched. Key
 * injection runs as a chain: a successful master key result dispatches UpdateIPEK, and the IPEK
 * result then dispatches either success or RkiFailed.
 */
package com.melvavik.ono.common.gardazo.service.qpos

import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.bluetooth.models.BluetoothDevice
import com.melvavik.ono.common.gardazo.OnoGardazoUtils
import com.melvavik.ono.common.gardazo.service.qpos.enums.OnoQposDisplay
import com.melvavik.ono.common.gardazo.service.qpos.enums.OnoQposDoTradeResult
import com.melvavik.ono.common.gardazo.service.qpos.enums.OnoQposError
import com.melvavik.ono.common.gardazo.service.qpos.enums.OnoQposTransactionResult
import com.melvavik.ono.common.gardazo.service.qpos.enums.OnoQposUpdateInformationResult
import com.melvavik.ono.common.gardazo.store.GardazoActions
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.models.unaryMinus
import com.melvavik.ono.common.modules.terminal.TerminalActions
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.tlv.TLV_TAGS
import com.melvavik.ono.common.modules.transaction.TransactionActions
import com.melvavik.ono.common.modules.transaction.enums.PresentationMode
import com.melvavik.ono.common.modules.transaction.models.TerminalError
import com.melvavik.ono.common.queue.TerminalCommandQueue
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.utils.Messages
import com.melvavik.ono.common.utils.platform
import com.melvavik.ono.common.utils.PlatformType

/**
 * Hands dispatch to the base class and routes terminal events through it. Handlers that only log
 * leave both the queue and the store untouched.
 */
internal class OnoQposListener(
    dispatch: (Action) -> Unit
) : OnoQposListenerProtocol(dispatch) {

    /**
     * Prefix put on every log line written by this listener.
     */
    val TAG = "OnoSDK> Gardazo>QPOSListener>"

    /**
     * Set from outside and shared with the code that sends commands; each handler that completes a
     * command clears it here. While it is null, every busy-action read yields null and every clear
     * is skipped, but dispatches still happen. For example, onError then sends QposError with a
     * null command.
     */
    var qposCommandQueue: TerminalCommandQueue<IQposSDKService, QposCommandType>? = null

    // --------------------------------------
    // region QPOSListener
    // --------------------------------------

    override fun onError(error: OnoQposError?) {

        // Read before anything is cleared, so it still names the command that was running when the
        // error arrived.
        val currentCommand = qposCommandQueue?.getCurrentlyBusyAction()

        // We don't need to cancel all commands if the one failing is the RESET_COMMAND

        val isQuickResetComplete = currentCommand == QposCommandType.QUICK_RESET &&
                error?.name == QposConstants.DEVICE_RESET

        // Clear the failed command from the queue after a short delay
        OnoSDK.timerFactory().startTimer(500) {
            // Fires 500 ms after this callback, and so after the dispatch below. Until then, any
            // reader of the busy action can still get currentCommand. A null command skips the
            // clear.
            if (currentCommand != null)
                qposCommandQueue?.clearIfAction(currentCommand)
        }

        // Only a DEVICE_RESET error during QUICK_RESET counts as completion. Every other case,
        // including a null error, becomes QposError with the error name (null when error is null)
        // and the busy command.
        if (isQuickResetComplete) {
            dispatch(GardazoActions.QuickResetComplete())
        } else {
            Logger.e(TAG, "onError: Error = $error, currentlyBusyAction = $currentCommand")

            dispatch(GardazoActions.QposError(error?.name, currentCommand))
        }
    }

    override fun onRequestWaitingUser() {
        Logger.i(TAG, "onRequestWaitingUser")
        val currentCommand = qposCommandQueue?.getCurrentlyBusyAction()
        // Only a pending SET_TRADE_AMOUNT is ended by this callback and turned into AwaitingCard;
        // with any other busy command it only logs.
        if (currentCommand == QposCommandType.SET_TRADE_AMOUNT) {
            qposCommandQueue?.clearIfAction(QposCommandType.SET_TRADE_AMOUNT)
            dispatch(GardazoActions.AwaitingCard())
        }
    }

    override fun onReturnPowerOnIccResult(isSuccess: Boolean, ksn: String?, atr: String?, atrLength: Int) {
        Logger.i(TAG, "onReturnPowerOnIccResult NOT_IMPLEMENTED")
    }

    override fun onReturnPowerOffIccResult(isSuccess: Boolean) {
        Logger.i(TAG, "onReturnPowerOffIccResult NOT_IMPLEMENTED")
    }

    override fun onBluetoothBondFailed() {
        Logger.i(TAG, "onBluetoothBondFailed NOT_IMPLEMENTED")
    }

    override fun onRequestNoQposDetectedUnbond() {
        Logger.i(TAG, "onRequestNoQposDetectedUnbond NOT_IMPLEMENTED")
    }

    override fun onBluetoothBonded() {
        Logger.i(TAG, "onBluetoothBonded NOT_IMPLEMENTED")
    }

    override fun onReturnSetMasterKeyResult(isSuccess: Boolean) {
        Logger.i(TAG, "onReturnSetMasterKeyResult $isSuccess", component = Logger.Component.RKI_COMPONENT)

        // Success moves on to the IPEK step by dispatching UpdateIPEK with no payload;
        // onReturnUpdateIPEKResult then reports how the injection ended.
        if (isSuccess) {
            dispatch(GardazoActions.UpdateIPEK(null))
        } else if (!isSuccess) {
            val msg = "Error injecting keys: Failed to set the MasterKey"
            dispatch(TerminalActions.RkiFailed(msg))
        }
    }

    override fun onReturnApduResult(isSuccess: Boolean, apdu: String?, apduLength: Int) {
        Logger.i(TAG, "onReturnApduResult NOT_IMPLEMENTED")
    }

    override fun onRequestSetAmount() {
        Logger.i(TAG, "onRequestSetAmount")
        // The terminal asking for an amount is what marks DO_TRADE as finished in the queue.
        qposCommandQueue?.clearIfAction(QposCommandType.DO_TRADE)
        dispatch(GardazoActions.SetAmountRequested())
    }

    override fun onRequestSelectEmvApp(emvApplicationsList: List<String>?) {
        Logger.i(TAG, "onRequestSelectEmvApp ${emvApplicationsList?.joinToString()}")

        // Either of these two commands may be the one that led to the app list, so whichever is
        // busy is cleared. onRequestDisplay clears the same pair when PIN entry starts.
        qposCommandQueue?.clearIfOneOfActions(
            setOf(
                QposCommandType.GET_TERMINAL_TIME,
                QposCommandType.EMV_APP_SELECTED
            )
        )

        dispatch(GardazoActions.RequestEMVApplication(emvApplicationsList))
    }

    override fun onQposIsCardExist(exists: Boolean) {
        Logger.i(TAG, "onQposIsCardExist: isCardStillInserted = $exists")
        // Ends CHECK_IF_CARD_EXISTS and passes the flag on unchanged.
        qposCommandQueue?.clearIfAction(QposCommandType.CHECK_IF_CARD_EXISTS)
        dispatch(GardazoActions.CardStillExists(exists))
    }

    override fun onReadBusinessCardResult(isSuccess: Boolean, result: String?) {
        Logger.i(TAG, "onReadBusinessCardResult NOT_IMPLEMENTED")
    }

    override fun onRequestBatchData(acceptedTLV: String?) {
        // A present TLV becomes FinalizationTLV with the flag false; onReturnReversalData sends
        // the same action with true. A null TLV is reported as a transaction error instead.
        if (acceptedTLV != null) {
            val tlvSensitive = SensitiveString(acceptedTLV)
            Logger.i(TAG, "onRequestBatchData acceptedTLV = $tlvSensitive")
            dispatch(GardazoActions.FinalizationTLV(tlvSensitive, false))
        } else {
            dispatch(
                TransactionActions.TransactionErrorOccurred(
                    TerminalError.DidNotReceiveTLV(
                        -"We did not receive a acceptedTLV from the QPOS onRequestBatchData",
                        null
                    ),
                    Manufacturer.GARDAZO
                )
            )
        }
    }

    override fun onReturnGetPinResult(result: Map<String, String>?) {
        // REQUEST_PIN is cleared first. The returned map is then reported as a SWIPE card
        // presentation.
        qposCommandQueue?.clearIfAction(QposCommandType.REQUEST_PIN)

        // The entries are copied into a new HashMap before wrapping; a null result stays null and
        // is dispatched as null.
        val sensitiveResult = result?.let { SensitiveMap(hashMapOf(*it.toList().toTypedArray())) }
        Logger.i(TAG, "onReturnGetPinResult: TradeData = $sensitiveResult")

        dispatch(GardazoActions.CardPresented(PresentationMode.SWIPE, sensitiveResult))
    }

    override fun onReturnSetSleepTimeResult(isSuccess: Boolean) {
        // The log, the clear and the dispatch all run 100 ms after the callback, and they run the
        // same way whatever isSuccess is.
        OnoSDK.timerFactory().startTimer(100) {
            Logger.i(TAG, "OnReturnSetSleepTimeResult: Terminal initialized now update shared prefs")
            qposCommandQueue?.clearIfAction(QposCommandType.SET_SHUTDOWN_TIME)
            dispatch(GardazoActions.ShutdownTimeSet())
        }
    }

    override fun onSearchMifareCardResult(result: Map<String, String>?) {
        Logger.i(TAG, "onSearchMifareCardResult NOT_IMPLEMENTED")
    }

    override fun onBatchWriteMifareCardResult(message: String?, result: Map<String, List<String>>?) {
        Logger.i(TAG, "onBatchWriteMifareCardResult NOT_IMPLEMENTED")
    }

    override fun onRequestTime() {
        Logger.i(TAG, "onRequestTime")

        // A request for the time is what ends DO_EMV_APP in the queue.
        qposCommandQueue?.clearIfAction(QposCommandType.DO_EMV_APP)

        dispatch(GardazoActions.RequestTime())
    }

    override fun onReadMifareCardResult(result: Map<String, String>?) {
        Logger.i(TAG, "onReadMifareCardResult NOT_IMPLEMENTED")
    }

    override fun onRequestDeviceScanFinished() {
        Logger.i(TAG, "OnRequestDeviceScanFinished: Bluetooth search has ended")
    }

    override fun getMifareReadData(result: Map<String, String>?) {
        Logger.i(TAG, "getMifareReadData NOT_IMPLEMENTED")
    }

    override fun onRequestCalculateMac(calMacString: String?) {
        Logger.i(TAG, "onRequestCalculateMac NOT_IMPLEMENTED")
    }

    override fun onRequestDisplay(display: OnoQposDisplay?) {
        Logger.i(TAG, "onRequestDisplay: Display = $display")

        // A null display falls through to the else branch and is only logged.
        when (display) {
            /**
             * The user should now enter their PIN
             */
            OnoQposDisplay.INPUT_OFFLINE_PIN_ONLY,
            OnoQposDisplay.INPUT_PIN_ING,
            OnoQposDisplay.INPUT_LAST_OFFLINE_PIN -> {
                qposCommandQueue?.clearIfOneOfActions(
                    setOf(
                        QposCommandType.GET_TERMINAL_TIME,
                        QposCommandType.EMV_APP_SELECTED
                    )
                )

                // The flag is true only for INPUT_LAST_OFFLINE_PIN, which lets handlers tell it
                // apart from the other two PIN prompts.
                dispatch(GardazoActions.EnterPin(display == OnoQposDisplay.INPUT_LAST_OFFLINE_PIN))
            }

            /**
             * We have just asked the QPOS to remove the card, no need to take note of it
             */
            OnoQposDisplay.REMOVE_CARD -> {
                // The remove-card prompt is what ends SUBMIT_ARPC in the queue.
                qposCommandQueue?.clearIfAction(QposCommandType.SUBMIT_ARPC)
            }

            OnoQposDisplay.PROCESSING -> {
                dispatch(GardazoActions.TransactionProcessing())
            }

            // Nothing is dispatched or logged for this display.
            OnoQposDisplay.TRANSACTION_TERMINATED -> {
            }

            OnoQposDisplay.MAG_TO_ICC_TRADE -> {
                // A swipe of a chip card is passed on as ChipCardSwiped; the queue is not touched.
                dispatch(TransactionActions.ChipCardSwiped())
            }

            else -> {
                // These are all the other QPOS's screen requests, regarding idle messages, error messages,
                // trade misc (select amount, insert card...).
                Logger.i(TAG, "Unknown onRequestDisplay received for $display")
            }
        }
    }

    override fun onTradeCancelled() {
        Logger.d(TAG, "onTradeCancelled")

        // Captured before the clear so the when below can still tell whether a quick reset was
        // running. For example, a busy QUICK_RESET gives QuickResetComplete, while a busy DO_TRADE
        // or no busy command at all gives a CANCEL transaction result.
        val currentCommand = qposCommandQueue?.getCurrentlyBusyAction()
        if (currentCommand != null) {
            qposCommandQueue?.clearIfAction(currentCommand)
        }

        when (currentCommand) {
            QposCommandType.QUICK_RESET -> dispatch(GardazoActions.QuickResetComplete())
            else -> dispatch(GardazoActions.QposTransactionResult(OnoQposTransactionResult.CANCEL))
        }
    }

    override fun onLcdShowCustomDisplay(isMessageDisplayed: Boolean) {
        Logger.i(TAG, "onLcdShowCustomDisplay message displayed = $isMessageDisplayed")

        // Unlike most handlers here, the dispatch comes before DISPLAY_MESSAGE is cleared.
        dispatch(GardazoActions.MessageShown(isMessageDisplayed))
        qposCommandQueue?.clearIfAction(QposCommandType.DISPLAY_MESSAGE)
    }

    override fun onReturnDownloadRsaPublicKey(result: HashMap<String, String>?) {
        Logger.i(TAG, "onReturnDownloadRsaPublicKey NOT_IMPLEMENTED")
    }

    override fun onUpdateMasterKeyResult(isSuccess: Boolean, result: Map<String, String>?) {
        Logger.i(TAG, "onUpdateMasterKeyResult NOT_IMPLEMENTED")
    }

    override fun onReturnPowerOnNFCResult(isSuccess: Boolean, ksn: String?, atr: String?, atrLength: Int) {
        Logger.i(TAG, "onReturnPowerOnNFCResult NOT_IMPLEMENTED")
    }

    override fun onBluetoothBonding() {
        Logger.i(TAG, "onBluetoothBonding NOT_IMPLEMENTED")
    }

    override fun onQposDoGetTradeLogNum(result: String?) {
        Logger.i(TAG, "onQposDoGetTradeLogNum NOT_IMPLEMENTED")
    }

    override fun onDeviceFound(bluetoothDevice: BluetoothDevice?) {
        Logger.i(TAG, "onDeviceFound NOT_IMPLEMENTED")
    }

    override fun getMifareFastReadData(result: Map<String, String>?) {
        Logger.i(TAG, "getMifareFastReadData NOT_IMPLEMENTED")
    }

    override fun onQposGenerateSessionKeysResult(result: Map<String, String>?) {
        Logger.i(TAG, "onQposGenerateSessionKeysResult NOT_IMPLEMENTED")
    }

    override fun onQposKsnResult(result: Map<String, String>?) {
        Logger.i(TAG, "onQposKsnResult NOT_IMPLEMENTED")
    }

    override fun onReturnNFCApduResult(isSuccess: Boolean, apdu: String?, apduLength: Int) {
        Logger.i(TAG, "onReturnNFCApduResult NOT_IMPLEMENTED")
    }

    override fun onOperateMifareCardResult(result: Map<String, String>?) {
        Logger.i(TAG, "onOperateMifareCardResult NOT_IMPLEMENTED")
    }

    override fun onWriteMifareCardResult(isSuccess: Boolean) {
        Logger.i(TAG, "onWriteMifareCardResult NOT_IMPLEMENTED")
    }

    override fun onRequestUpdateWorkKeyResult(result: OnoQposUpdateInformationResult?) {
        Logger.i(TAG, "onRequestUpdateWorkKeyResult NOT_IMPLEMENTED")
    }

    override fun onCbcMacResult(result: String?) {
        Logger.i(TAG, "onCbcMacResult NOT_IMPLEMENTED")
    }

    override fun transferMifareData(result: String?) {
        Logger.i(TAG, "transferMifareData NOT_IMPLEMENTED")
    }

    override fun onQposDoGetTradeLog(orderId: String?, tradeLog: String?) {
        Logger.i(TAG, "onQposDoGetTradeLog NOT_IMPLEMENTED")
    }

    override fun onRequestTransactionLog(transactionLog: String?) {
        Logger.i(TAG, "onRequestTransactionLog NOT_IMPLEMENTED")
    }

    override fun onRequestFinalConfirm() {
        Logger.i(TAG, "onRequestFinalConfirm NOT_IMPLEMENTED")
    }

    override fun onRequestIsServerConnected() {
        Logger.i(TAG, "onRequestIsServerConnected NOT_IMPLEMENTED")
    }

    override fun onQposDoTradeLog(isSuccess: Boolean) {
        Logger.i(TAG, "onQposDoTradeLog NOT_IMPLEMENTED")
    }

    override fun writeMifareULData(result: String?) {
        Logger.i(TAG, "writeMifareULData NOT_IMPLEMENTED")
    }

    override fun verifyMifareULData(result: Map<String, String>?) {
        Logger.i(TAG, "verifyMifareULData NOT_IMPLEMENTED")
    }

    override fun onUpdatePosFirmwareResult(result: OnoQposUpdateInformationResult?) {
        Logger.i(TAG, "onUpdatePosFirmwareResult NOT_IMPLEMENTED")
    }

    override fun onEncryptData(result: String?) {
        Logger.i(TAG, "onEncryptData NOT_IMPLEMENTED")
    }

    override fun onSetParamsResult(isSuccess: Boolean, result: Map<String, Any>?) {
        Logger.i(TAG, "onSetParamsResult NOT_IMPLEMENTED")
    }

    override fun onQposIdResult(terminalData: Map<String, String>?) {
        // Deferred by 100 ms, like the connection and shutdown-time results. A null map is
        // reported as QposError tagged GET_QPOS_ID, and DID retrieval is not retried here.
        OnoSDK.timerFactory().startTimer(100) {
            Logger.i(TAG, "onQposIdResult: $terminalData")
            qposCommandQueue?.clearIfAction(QposCommandType.GET_QPOS_ID)
            if (terminalData != null) {
                dispatch(GardazoActions.QposIdRetrieved(terminalData))
            } else {
                dispatch(GardazoActions.QposError("Couldn't fetch terminalID", QposCommandType.GET_QPOS_ID))
            }
        }
    }

    override fun onRequestSetPin() {
        Logger.i(TAG, "onRequestSetPin NOT_IMPLEMENTED")
    }

    override fun onQposDoSetRsaPublicKey(isSuccess: Boolean) {
        Logger.i(TAG, "onQposDoSetRsaPublicKey NOT_IMPLEMENTED")
    }

    override fun getMifareCardVersion(result: Map<String, String>?) {
        Logger.i(TAG, "getMifareCardVersion NOT_IMPLEMENTED")
    }

    override fun onReturniccCashBack(result: Map<String, String>?) {
        Logger.i(TAG, "onReturniccCashBack NOT_IMPLEMENTED")
    }

    override fun onQposInfoResult(terminalInfo: Map<String, String>?) {
        OnoSDK.timerFactory().startTimer(100) {
            Logger.i(TAG, "onTerminalInfoResult: $terminalInfo")
            // Read before the clear below, which removes either command, so it still shows which
            // request this answer belongs to. GET_TERMINAL_INFO gives QposInfoRetrieved; anything
            // else, including null, gives QposTerminalInfoRetrieved.
            val type = qposCommandQueue?.getCurrentlyBusyAction()
            qposCommandQueue?.clearIfOneOfActions(
                setOf(
                    QposCommandType.GET_TERMINAL_STATUS,
                    QposCommandType.GET_TERMINAL_INFO
                )
            )
            if (terminalInfo != null) {
                // The service is fetched only to attach its SDK version. When the queue is null,
                // both it and sdkVersion are null.
                val gardazoQPOSService =
                    qposCommandQueue?.performNonBlockingActionOnService()
                val sdkVersion = gardazoQPOSService?.getSdkVersion()
                if (type == QposCommandType.GET_TERMINAL_INFO) {
                    dispatch(GardazoActions.QposInfoRetrieved(terminalInfo, sdkVersion))
                } else {
                    dispatch(GardazoActions.QposTerminalInfoRetrieved(terminalInfo, sdkVersion))
                }
            } else {
                // A null map is tagged GET_TERMINAL_INFO even when GET_TERMINAL_STATUS was the
                // request.
                dispatch(
                    GardazoActions.QposError(
                        "Terminal returned bad response",
                        QposCommandType.GET_TERMINAL_INFO
                    )
                )
            }
        }
    }

    override fun onBluetoothBoardStateResult(state: Boolean) {
        Logger.i(TAG, "onBluetoothBoardStateResult NOT_IMPLEMENTED")
    }

    override fun onGetKeyCheckValue(result: List<String>?) {
        Logger.i(TAG, "onGetKeyCheckValue")

        // Picks fixed positions from the returned list: 0, 8 and 6 for the check values and 9, 10
        // and 11 for the serial numbers. A non-null list therefore needs at least twelve entries,
        // or the indexing throws. A null list gives two empty maps, and both actions are still
        // dispatched.
        val keyCheckValue = if (result == null) mapOf() else mapOf(
            "currentTmkKcv" to result[0],
            "currentPinKcv" to result[8],
            "currentSredKcv" to result[6],
        )

        // Only the serial numbers are wrapped as sensitive; the check values are dispatched as a
        // plain map.
        val keySerialNumbers = SensitiveMap(
            if (result == null) mapOf() else mapOf(
                "trkKsn" to result[9],
                "emvKsn" to result[10],
                "pinKsn" to result[11]
            )
        )

        qposCommandQueue?.clearIfAction(QposCommandType.GET_KCV)
        dispatch(GardazoActions.GotKeySerialNumbers(keySerialNumbers))
        dispatch(TerminalActions.GotKeyCheckValues(keyCheckValue))
    }

    override fun onGetDevicePubKey(key: String?) {
        Logger.i(TAG, "onGetDevicePubKey NOT_IMPLEMENTED: $key")
    }

    override fun onSetPosBlePinCode(isSuccess: Boolean) {
        Logger.i(TAG, "onSetPosBlePinCode NOT_IMPLEMENTED: $isSuccess")
    }

    override fun onSetBuzzerResult(isSuccess: Boolean) {
        Logger.i(TAG, "onSetBuzzerResult NOT_IMPLEMENTED")
    }

    override fun onSetBuzzerStatusResult(status: Boolean) {
        Logger.i(TAG, "onSetBuzzerStatusResult $status")
        // Ends SET_BUZZER_STATUS and forwards the reported status, whether true or false.
        qposCommandQueue?.clearIfOneOfActions(setOf(QposCommandType.SET_BUZZER_STATUS))
        dispatch(GardazoActions.BuzzerStatusSet(status))
    }

    override fun onSetBuzzerTimeResult(status: Boolean) {
        Logger.i(TAG, "onSetBuzzerTimeResult $status")
    }

    override fun onGetInputAmountResult(isInputEntered: Boolean, inputAmount: String?) {
        Logger.i(TAG, "onGetInputAmountResult: isInputEntered = $isInputEntered, inputAmount = $inputAmount")
    }

    override fun onGetBuzzerStatusResult(result: String?) {
        Logger.i(TAG, "onGetBuzzerStatusResult NOT_IMPLEMENTED")
    }

    override fun onConfirmAmountResult(isConfirmed: Boolean) {
        Logger.i(TAG, "onConfirmAmountResult NOT_IMPLEMENTED")
    }

    override fun onRequestUpdateKey(result: String?) {
        Logger.i(TAG, "onRequestUpdateKey NOT_IMPLEMENTED")
    }

    override fun onRequestNoQposDetected() {
        Logger.i(TAG, "onRequestNoQposDetected")
        // The failed connection command is cleared and named in the error, together with the
        // shared NO_QPOS_DETECTED message.
        qposCommandQueue?.clearIfAction(QposCommandType.CONNECT_TERMINAL)
        dispatch(GardazoActions.QposError(Messages.Error.NO_QPOS_DETECTED, QposCommandType.CONNECT_TERMINAL))
    }

    override fun onBluetoothBondTimeout() {
        Logger.i(TAG, "onBluetoothBondTimeout NOT_IMPLEMENTED")
    }

    override fun onGetSleepModeTime(result: String?) {
        Logger.i(TAG, "onGetSleepModeTime NOT_IMPLEMENTED")
    }

    override fun onSetManagementKey(isSuccess: Boolean) {
        Logger.i(TAG, "onSetManagementKey NOT_IMPLEMENTED")
    }

    override fun onWaitingforData(result: String?) {
        Logger.i(TAG, "onWaitingforData NOT_IMPLEMENTED")
    }

    override fun onBatchReadMifareCardResult(message: String?, result: Map<String, List<String>>?) {
        Logger.i(TAG, "onBatchReadMifareCardResult NOT_IMPLEMENTED")
    }

    override fun onRequestDevice() {
        Logger.i(TAG, "onRequestDevice NOT_IMPLEMENTED")
    }

    override fun onRequestQposConnected() {
        // After 100 ms, CONNECT_TERMINAL is cleared and ConnectionInitialized is dispatched.
        // onRequestNoQposDetected is the failing counterpart for the same command.
        OnoSDK.timerFactory().startTimer(100) {
            Logger.i(TAG, "OnRequestQposConnected: Initializing terminal")
            qposCommandQueue?.clearIfAction(QposCommandType.CONNECT_TERMINAL)
            dispatch(GardazoActions.ConnectionInitialized())
        }
    }

    override fun onAddKey(isSuccess: Boolean) {
        Logger.i(TAG, "onAddKey NOT_IMPLEMENTED")
    }

    override fun onFinishMifareCardResult(isSuccess: Boolean) {
        Logger.i(TAG, "onFinishMifareCardResult NOT_IMPLEMENTED")
    }

    override fun onRequestQposDisconnected() {
        Logger.i(TAG, "onRequestQposDisconnected")

        // Captured before the clear and put in the error map under currentlyBusyAction, so the
        // disconnect report names what was running, or holds null when nothing was.
        val currentCommand = qposCommandQueue?.getCurrentlyBusyAction()
        qposCommandQueue?.clearIfAction(QposCommandType.DISCONNECT_TERMINAL)

        val disconnectedError = TerminalError.Disconnected(
            mapOf(Pair("currentlyBusyAction", currentCommand?.name))
        )
        dispatch(
            TerminalActions.TerminalDisconnected(
                Manufacturer.GARDAZO,
                disconnectedError
            )
        )
    }

    override fun onVerifyMifareCardResult(isSuccess: Boolean) {
        Logger.i(TAG, "onVerifyMifareCardResult NOT_IMPLEMENTED")
    }

    override fun onGetCardNoResult(cardNumber: String?) {
        Logger.i(TAG, "onGetCardNoResult NOT_IMPLEMENTED")
    }

    override fun onReturnCustomConfigResult(wasSuccessful: Boolean, result: String?) {
        Logger.i(TAG, "onReturnCustomConfigResult $wasSuccessful, $result")

        // Ends UPDATE_EMV_CONFIG and passes both the success flag and the text through unchanged,
        // so a failure is reported through the same action.
        qposCommandQueue?.clearIfAction(QposCommandType.UPDATE_EMV_CONFIG)
        dispatch(GardazoActions.UpdateFinished(wasSuccessful, result))
    }

    override fun onSetSleepModeTime(isSuccess: Boolean) {
        Logger.i(TAG, "onSetSleepModeTime NOT_IMPLEMENTED")
    }

    override fun onWriteBusinessCardResult(isSuccess: Boolean) {
        Logger.i(TAG, "onWriteBusinessCardResult NOT_IMPLEMENTED")
    }

    override fun onGetPosComm(mod: Int, amount: String?, posid: String?) {
        Logger.w(TAG, "onGetPosComm: mod $mod, amountInCents $amount, posid $posid")
        // This callback is what ends CANCEL_TRADE. Its three values are only logged, at warning
        // level, and are not dispatched.
        qposCommandQueue?.clearIfAction(QposCommandType.CANCEL_TRADE)
        dispatch(GardazoActions.GotQposComm())
    }

    override fun onRequestOnlineProcess(authorizationTLV: String?) {
        // EMV_APP_SELECTED is cleared even when the TLV is null.
        qposCommandQueue?.clearIfAction(QposCommandType.EMV_APP_SELECTED)

        if (authorizationTLV != null) {
            val sensitiveAuthorizationTLV = SensitiveString(authorizationTLV)
            Logger.i(TAG, "onRequestOnlineProcess: authorizationTLV = $sensitiveAuthorizationTLV")
            val tlvDecoderService = OnoSDK.tlvDecoderService
            // Pulls tag C4 out of the TLV as a hex string, which is dispatched alongside the full
            // TLV. The result is null when the decoder service is null.
            val hexField55Data = tlvDecoderService?.extractHexStringFromTLV(
                sensitiveAuthorizationTLV.value, "C4"
            )
            val field55Data = hexField55Data?.let { SensitiveString(it) }
            dispatch(GardazoActions.AuthorizationTLV(sensitiveAuthorizationTLV, field55Data))
        } else {
            dispatch(
                TransactionActions.TransactionErrorOccurred(
                    TerminalError.DidNotReceiveTLV(
                        -"We did not receive a authorizationTLV from the QPOS",
                        null
                    ),
                    Manufacturer.GARDAZO
                )
            )
        }
    }

    override fun onReturnReversalData(declinedTLV: String?) {
        if (declinedTLV != null) {
            val tlvSensitive = SensitiveString(declinedTLV)
            Logger.i(TAG, "onReturnReversalData: finalizationTLV = $tlvSensitive")
            // The true flag marks this finalization TLV as reversal data, as opposed to the batch
            // data path.
            dispatch(GardazoActions.FinalizationTLV(tlvSensitive, true))
        } else {
            dispatch(
                TransactionActions.TransactionErrorOccurred(
                    TerminalError.DidNotReceiveTLV(
                        -"We did not receive a finalizationTLV from the QPOS",
                        null
                    ),
                    Manufacturer.GARDAZO
                )
            )
        }
    }

    override fun onRequestTransactionResult(transactionResult: OnoQposTransactionResult?) {
        Logger.i(TAG, "onRequestTransactionResult: TransactionResult = $transactionResult")

        // A TERMINATED result while CANCEL_EMV_APP_SELECTION is busy is taken as the outcome of
        // that cancel and dropped. Any other pairing is dispatched, including null: for example,
        // TERMINATED while DO_TRADE is busy, or DECLINED while cancelling.
        val isAppSelectionCancellationResult = transactionResult == OnoQposTransactionResult.TERMINATED &&
                qposCommandQueue?.getCurrentlyBusyAction() == QposCommandType.CANCEL_EMV_APP_SELECTION

        if (!isAppSelectionCancellationResult)
            dispatch(GardazoActions.QposTransactionResult(transactionResult))
    }

    override fun onDoTradeResult(cardReadMode: OnoQposDoTradeResult?, tradeData: Map<String, String>?) {
        // Wrapped once here, so the log line and the CardPresented dispatch use the same copy.
        val sensitiveDecodeData = tradeData?.let { SensitiveMap(hashMapOf(*it.toList().toTypedArray())) }
        Logger.i(TAG, "onDoTradeResult: TradeResult = $cardReadMode TradeData = $sensitiveDecodeData")

        // There are three cases. A null mode is an error. NFC_DECLINED becomes a DECLINED result
        // without going through the conversion. Any other mode is mapped to a PresentationMode.
        if (cardReadMode == null) {
            dispatch(
                TransactionActions.TransactionErrorOccurred(
                    TerminalError.DidNotReceiveCardReadMode(Messages.Error.QPOS_TRADE_RESULT_IS_NULL, null),
                    Manufacturer.GARDAZO
                )
            )
        } else if (cardReadMode == OnoQposDoTradeResult.NFC_DECLINED) {
            dispatch(GardazoActions.QposTransactionResult(OnoQposTransactionResult.DECLINED))
        } else {
            val transactionType = OnoGardazoUtils.convertTradeResultToTransactionType(cardReadMode)
            when (transactionType) {
                // Both fallback paths clear GET_TERMINAL_TIME and send the text from
                // fallbackMessage. Every other presentation mode dispatches CardPresented with the
                // trade data and clears nothing.
                PresentationMode.NFC_FALLBACK_TO_CHIP -> {
                    qposCommandQueue?.clearIfAction(QposCommandType.GET_TERMINAL_TIME)
                    dispatch(GardazoActions.NfcFallback(fallbackMessage(cardReadMode)))
                }

                PresentationMode.CHIP_FALLBACK_TO_SWIPE -> {
                    qposCommandQueue?.clearIfAction(QposCommandType.GET_TERMINAL_TIME)
                    dispatch(GardazoActions.ChipFallback(fallbackMessage(cardReadMode)))
                }

                else -> {
                    dispatch(GardazoActions.CardPresented(transactionType, sensitiveDecodeData))
                }
            }
        }
    }

    override fun onEmvICCExceptionData(iccExceptionTlv: String?) {
        Logger.i(TAG, "onEmvICCExceptionData:")

        // While an app selection cancel is busy, the exception data is ignored completely: nothing
        // is cleared or dispatched.
        val isCancellingTransaction =
            qposCommandQueue?.getCurrentlyBusyAction() == QposCommandType.CANCEL_EMV_APP_SELECTION

        if (!isCancellingTransaction) {
            qposCommandQueue?.clearIfOneOfActions(
                setOf(
                    QposCommandType.EMV_APP_SELECTED,
                    QposCommandType.SUBMIT_ARPC
                )
            )

            // The TVR tag is extracted as a list of binary strings next to the wrapped TLV. A null
            // TLV still dispatches the action, with both fields null.
            val data = if (iccExceptionTlv != null) {
                GardazoActions.EmvIccExceptionData(
                    SensitiveString(iccExceptionTlv),
                    OnoSDK.tlvDecoderService?.extractBinaryStringListFromTLV(
                        iccExceptionTlv,
                        TLV_TAGS.TVR.hexValue
                    )
                )
            } else {
                GardazoActions.EmvIccExceptionData(null, null)
            }
            dispatch(data)
        }
    }

    override fun onReturnGetQuickEmvResult(isSuccess: Boolean) {
        Logger.i(TAG, "onReturnGetQuickEmvResult NOT_IMPLEMENTED")
    }

    override fun onReturnBatchSendAPDUResult(result: LinkedHashMap<Int, String>?) {
        Logger.i(TAG, "onReturnBatchSendAPDUResult NOT_IMPLEMENTED")
    }

    override fun onGetShutDownTime(result: String?) {
        Logger.i(TAG, "onGetShutDownTime NOT_IMPLEMENTED")
    }

    override fun onReturnUpdateEMVRIDResult(isSuccess: Boolean) {
        Logger.i(TAG, "onReturnUpdateEMVRIDResult NOT_IMPLEMENTED")
    }

    override fun onReturnUpdateEMVResult(wasSuccessful: Boolean) {
        Logger.i(TAG, "onReturnUpdateEMVResult: $wasSuccessful")
    }

    override fun onRequestSignatureResult(result: ByteArray?) {
        Logger.i(TAG, "onRequestSignatureResult NOT_IMPLEMENTED")
    }

    override fun onPinKey_TDES_Result(result: String?) {
        Logger.i(TAG, "onPinKey_TDES_Result NOT_IMPLEMENTED")
    }

    override fun onReturnPowerOffNFCResult(isSuccess: Boolean) {
        Logger.i(TAG, "onReturnPowerOffNFCResult NOT_IMPLEMENTED")
    }

    override fun onReturnRSAResult(result: String?) {
        Logger.i(TAG, "onReturnRSAResult NOT_IMPLEMENTED")
    }

    override fun onReturnUpdateIPEKResult(result: Boolean) {
        Logger.i(TAG, "onReturnUpdateIPEKResult $result", component = Logger.Component.RKI_COMPONENT)

        // The last step of the key injection chain started in onReturnSetMasterKeyResult.
        if (result) {
            dispatch(GardazoActions.KeyInjectionSuccessful())
        } else if (!result) {
            val msg = "Error injecting keys: IPEK update failed"
            dispatch(TerminalActions.RkiFailed(msg))
        }
    }

    override fun onReturnGetEMVListResult(emvData: String?) {
        // Ends RETRIEVE_EMV_CONFIG before the version is extracted, so the queue moves on even
        // when no version is found.
        qposCommandQueue?.clearIfAction(QposCommandType.RETRIEVE_EMV_CONFIG)
        val tlvDecoderService = OnoSDK.tlvDecoderService
        // The start flag is true only on iOS. A null emvData is searched as an empty string, and
        // the version found under tag 9F1C, which may be null, is dispatched either way.
        val reverseStartPoint = platform == PlatformType.IOS
        val version = tlvDecoderService?.extractHexStringFromTLV(emvData.orEmpty(), "9F1C", reverseStartPoint)
        dispatch(TerminalActions.EMVConfigVersionRetrieved(version, Manufacturer.GARDAZO))
    }


    // endregion

    private fun fallbackMessage(tradeResult: OnoQposDoTradeResult): String {
        // For example, NOT_ICC gives "Chip read failed", while any result without its own text
        // gives its enum name unchanged.
        return when (tradeResult) {
            OnoQposDoTradeResult.NFC_DECLINED -> "NFC declined, try using the CHIP"
            OnoQposDoTradeResult.NOT_ICC -> "Chip read failed"
            else -> tradeResult.name
        }
    }
}
