package com.melvavik.ono.android.gardazo.service

import android.bluetooth.BluetoothDevice
import com.gardazo.xpos.QPOSService
import com.melvavik.ono.common.bluetooth.models.BluetoothDevice as OnoBluetoothDevice
import com.melvavik.ono.common.gardazo.service.qpos.OnoQposListenerProtocol
import com.melvavik.ono.common.gardazo.service.qpos.enums.OnoQposDisplay
import com.melvavik.ono.common.gardazo.service.qpos.enums.OnoQposDoTradeResult
import com.melvavik.ono.common.gardazo.service.qpos.enums.OnoQposError
import com.melvavik.ono.common.gardazo.service.qpos.enums.OnoQposTransactionResult
import com.melvavik.ono.common.gardazo.service.qpos.enums.OnoQposUpdateInformationResult
import java.util.Hashtable

/**
 * Adapter that receives every QPOSService callback and forwards it one-to-one to the protocol
 * listener. Vendor enums become the Ono enum constant of the same name, and most Hashtable
 * arguments become read-only Map copies. It keeps no state and does not change threads, so each
 * listener method runs on the thread that invoked the callback.
 */
class AndroidQposListener(
    val listener: OnoQposListenerProtocol
) : QPOSService.QPOSServiceListener {

    val TAG: String = "OnoSDK> Gardazo>AndroidQposListener>"

    override fun onRequestQposConnected() {
        listener.onRequestQposConnected()
    }

    override fun onReturnSetSleepTimeResult(p0: Boolean) {
        listener.onReturnSetSleepTimeResult(
            isSuccess = p0
        )
    }

    override fun onQposIdResult(p0: Hashtable<String, String>?) {
        // The Hashtable itself is forwarded, not a copy as in onQposInfoResult. The listener
        // therefore shares the SDK's instance and sees any later change to it.
        listener.onQposIdResult(
            terminalData = p0
        )
    }

    override fun onQposInfoResult(p0: Hashtable<String, String>?) {
        // toMap makes a read-only copy, so the listener's map is unaffected by later SDK changes
        // to the Hashtable. A null Hashtable is forwarded as null.
        listener.onQposInfoResult(
            terminalInfo = (p0?.toMap())
        )
    }

    override fun onRequestQposDisconnected() {
        listener.onRequestQposDisconnected()
    }

    override fun onRequestNoQposDetected() {
        listener.onRequestNoQposDetected()
    }

    override fun onRequestSetAmount() {
        listener.onRequestSetAmount()
    }

    override fun onRequestWaitingUser() {
        listener.onRequestWaitingUser()
    }

    override fun onDoTradeResult(
        doTradeResult: QPOSService.DoTradeResult?,
        decodeData: Hashtable<String, String>?
    ) {
        // This when has no else branch, so it must list every DoTradeResult constant. If the SDK
        // adds a constant, this stops compiling rather than mapping it to a wrong value. A null
        // result stays null and never throws.
        listener.onDoTradeResult(
            cardReadMode = when (doTradeResult) {
                QPOSService.DoTradeResult.NONE -> {
                    OnoQposDoTradeResult.NONE
                }

                QPOSService.DoTradeResult.MCR -> {
                    OnoQposDoTradeResult.MCR
                }

                QPOSService.DoTradeResult.ICC -> {
                    OnoQposDoTradeResult.ICC
                }

                QPOSService.DoTradeResult.NOT_ICC -> {
                    OnoQposDoTradeResult.NOT_ICC
                }

                QPOSService.DoTradeResult.BAD_SWIPE -> {
                    OnoQposDoTradeResult.BAD_SWIPE
                }

                QPOSService.DoTradeResult.NO_RESPONSE -> {
                    OnoQposDoTradeResult.NO_RESPONSE
                }

                QPOSService.DoTradeResult.NO_UPDATE_WORK_KEY -> {
                    OnoQposDoTradeResult.NO_UPDATE_WORK_KEY
                }

                QPOSService.DoTradeResult.NFC_ONLINE -> {
                    OnoQposDoTradeResult.NFC_ONLINE
                }

                QPOSService.DoTradeResult.NFC_OFFLINE -> {
                    OnoQposDoTradeResult.NFC_OFFLINE
                }

                QPOSService.DoTradeResult.NFC_DECLINED -> {
                    OnoQposDoTradeResult.NFC_DECLINED
                }

                null -> {
                    null
                }
            },
            tradeData = (decodeData)?.toMap()
        )
    }

    override fun onRequestSelectEmvApp(p0: java.util.ArrayList<String?>?) {
        // The application names in their original order; null entries are left out.
        listener.onRequestSelectEmvApp(
            emvApplicationsList = p0?.filterNotNull()
        )
    }

    override fun onRequestTime() {
        listener.onRequestTime()
    }

    override fun onRequestDisplay(p0: QPOSService.Display?) {
        // This mapping is exhaustive by name in the same way as onDoTradeResult. A Display
        // constant added to the SDK breaks compilation here, and null is forwarded as null.
        listener.onRequestDisplay(
            display = when (p0) {
                QPOSService.Display.TRY_ANOTHER_INTERFACE -> {
                    OnoQposDisplay.TRY_ANOTHER_INTERFACE
                }

                QPOSService.Display.PLEASE_WAIT -> {
                    OnoQposDisplay.PLEASE_WAIT
                }

                QPOSService.Display.REMOVE_CARD -> {
                    OnoQposDisplay.REMOVE_CARD
                }

                QPOSService.Display.CLEAR_DISPLAY_MSG -> {
                    OnoQposDisplay.CLEAR_DISPLAY_MSG
                }

                QPOSService.Display.PROCESSING -> {
                    OnoQposDisplay.PROCESSING
                }

                QPOSService.Display.PIN_OK -> {
                    OnoQposDisplay.PIN_OK
                }

                QPOSService.Display.TRANSACTION_TERMINATED -> {
                    OnoQposDisplay.TRANSACTION_TERMINATED
                }

                QPOSService.Display.INPUT_PIN_ING -> {
                    OnoQposDisplay.INPUT_PIN_ING
                }

                QPOSService.Display.MAG_TO_ICC_TRADE -> {
                    OnoQposDisplay.MAG_TO_ICC_TRADE
                }

                QPOSService.Display.INPUT_OFFLINE_PIN_ONLY -> {
                    OnoQposDisplay.INPUT_OFFLINE_PIN_ONLY
                }

                QPOSService.Display.CARD_REMOVED -> {
                    OnoQposDisplay.CARD_REMOVED
                }

                QPOSService.Display.INPUT_LAST_OFFLINE_PIN -> {
                    OnoQposDisplay.INPUT_LAST_OFFLINE_PIN
                }

                QPOSService.Display.MSR_DATA_READY -> {
                    OnoQposDisplay.MSR_DATA_READY
                }

                null -> {
                    null
                }
            }
        )
    }

    override fun onTradeCancelled() {
        listener.onTradeCancelled()
    }

    override fun onRequestOnlineProcess(p0: String?) {
        listener.onRequestOnlineProcess(
            authorizationTLV = p0
        )
    }

    override fun onReturnReversalData(p0: String?) {
        listener.onReturnReversalData(
            declinedTLV = p0
        )
    }

    override fun onRequestBatchData(p0: String?) {
        listener.onRequestBatchData(
            acceptedTLV = p0
        )
    }

    override fun onQposIsCardExist(p0: Boolean) {
        listener.onQposIsCardExist(
            exists = p0
        )
    }

    override fun onLcdShowCustomDisplay(p0: Boolean) {
        listener.onLcdShowCustomDisplay(
            isMessageDisplayed = p0
        )
    }

    override fun onError(p0: QPOSService.Error?) {
        // The error mapping is exhaustive with no else branch, so every QPOSService.Error constant
        // needs its own branch. A null error is forwarded as null, not as UNKNOWN.
        listener.onError(
            error = when (p0) {
                QPOSService.Error.TIMEOUT -> {
                    OnoQposError.TIMEOUT
                }

                QPOSService.Error.MAC_ERROR -> {
                    OnoQposError.MAC_ERROR
                }

                QPOSService.Error.CMD_TIMEOUT -> {
                    OnoQposError.CMD_TIMEOUT
                }

                QPOSService.Error.CMD_NOT_AVAILABLE -> {
                    OnoQposError.CMD_NOT_AVAILABLE
                }

                QPOSService.Error.DEVICE_RESET -> {
                    OnoQposError.DEVICE_RESET
                }

                QPOSService.Error.UNKNOWN -> {
                    OnoQposError.UNKNOWN
                }

                QPOSService.Error.DEVICE_BUSY -> {
                    OnoQposError.DEVICE_BUSY
                }

                QPOSService.Error.INPUT_OUT_OF_RANGE -> {
                    OnoQposError.INPUT_OUT_OF_RANGE
                }

                QPOSService.Error.INPUT_INVALID_FORMAT -> {
                    OnoQposError.INPUT_INVALID_FORMAT
                }

                QPOSService.Error.INPUT_ZERO_VALUES -> {
                    OnoQposError.INPUT_ZERO_VALUES
                }

                QPOSService.Error.INPUT_INVALID -> {
                    OnoQposError.INPUT_INVALID
                }

                QPOSService.Error.CASHBACK_NOT_SUPPORTED -> {
                    OnoQposError.CASHBACK_NOT_SUPPORTED
                }

                QPOSService.Error.CRC_ERROR -> {
                    OnoQposError.CRC_ERROR
                }

                QPOSService.Error.COMM_ERROR -> {
                    OnoQposError.COMM_ERROR
                }

                QPOSService.Error.WR_DATA_ERROR -> {
                    OnoQposError.WR_DATA_ERROR
                }

                QPOSService.Error.EMV_APP_CFG_ERROR -> {
                    OnoQposError.EMV_APP_CFG_ERROR
                }

                QPOSService.Error.EMV_CAPK_CFG_ERROR -> {
                    OnoQposError.EMV_CAPK_CFG_ERROR
                }

                QPOSService.Error.APDU_ERROR -> {
                    OnoQposError.APDU_ERROR
                }

                QPOSService.Error.APP_SELECT_TIMEOUT -> {
                    OnoQposError.APP_SELECT_TIMEOUT
                }

                QPOSService.Error.ICC_ONLINE_TIMEOUT -> {
                    OnoQposError.ICC_ONLINE_TIMEOUT
                }

                QPOSService.Error.AMOUNT_OUT_OF_LIMIT -> {
                    OnoQposError.AMOUNT_OUT_OF_LIMIT
                }

                null -> {
                    null
                }
            }
        )
    }

    override fun onEmvICCExceptionData(p0: String?) {
        listener.onEmvICCExceptionData(
            iccExceptionTlv = p0
        )
    }

    override fun onReturnPowerOnNFCResult(
        isSuccess: Boolean,
        p1: String?,
        p2: String?,
        p3: Int
    ) {
        // p1, p2 and p3 pass through unchanged; this layer gives them no meaning.
        listener.onReturnPowerOnNFCResult(
            isSuccess = isSuccess,
            ATR = p1,
            ATRLen = p2,
            cardType = p3
        )
    }

    override fun onReturnSetMasterKeyResult(p0: Boolean) {
        listener.onReturnSetMasterKeyResult(
            isSuccess = p0
        )
    }

    override fun onReturnPowerOnIccResult(
        p0: Boolean,
        p1: String?,
        p2: String?,
        p3: Int
    ) {
        // The arguments are forwarded unchanged, the same as in onReturnPowerOnNFCResult.
        listener.onReturnPowerOnIccResult(
            power = p0,
            atr = p1,
            atr_str = p2,
            atrlen = p3
        )
    }

    override fun onSetBuzzerResult(p0: Boolean) {
        listener.onSetBuzzerResult(
            isSuccess = p0
        )
    }

    override fun onBatchWriteMifareCardResult(
        p0: String?,
        p1: Hashtable<String, List<String>>?
    ) {
        listener.onBatchWriteMifareCardResult(
            message = p0,
            cardData = p1?.toMap()
        )
    }

    override fun onQposDoTradeLog(p0: Boolean) {
        listener.onQposDoTradeLog(
            isSuccess = p0
        )
    }

    override fun onVerifyMifareCardResult(p0: Boolean) {
        listener.onVerifyMifareCardResult(
            isSuccess = p0
        )
    }

    override fun onGetSleepModeTime(p0: String?) {
        listener.onGetSleepModeTime(
            time = p0
        )
    }

    override fun onSetBuzzerStatusResult(p0: Boolean) {
        listener.onSetBuzzerStatusResult(
            status = p0
        )
    }

    override fun onRequestTransactionResult(p0: QPOSService.TransactionResult?) {
        // The transaction result mapping is exhaustive by name. NOT_ICC and CARD_REMOVED here are
        // TransactionResult constants, distinct from the DoTradeResult and Display constants with
        // the same names. A null result is forwarded as null.
        listener.onRequestTransactionResult(
            transactionResult = when (p0) {
                QPOSService.TransactionResult.APPROVED -> {
                    OnoQposTransactionResult.APPROVED
                }

                QPOSService.TransactionResult.TERMINATED -> {
                    OnoQposTransactionResult.TERMINATED
                }

                QPOSService.TransactionResult.DECLINED -> {
                    OnoQposTransactionResult.DECLINED
                }

                QPOSService.TransactionResult.CANCEL -> {
                    OnoQposTransactionResult.CANCEL
                }

                QPOSService.TransactionResult.CAPK_FAIL -> {
                    OnoQposTransactionResult.CAPK_FAIL
                }

                QPOSService.TransactionResult.NOT_ICC -> {
                    OnoQposTransactionResult.NOT_ICC
                }

                QPOSService.TransactionResult.SELECT_APP_FAIL -> {
                    OnoQposTransactionResult.SELECT_APP_FAIL
                }

                QPOSService.TransactionResult.DEVICE_ERROR -> {
                    OnoQposTransactionResult.DEVICE_ERROR
                }

                QPOSService.TransactionResult.CARD_NOT_SUPPORTED -> {
                    OnoQposTransactionResult.CARD_NOT_SUPPORTED
                }

                QPOSService.TransactionResult.MISSING_MANDATORY_DATA -> {
                    OnoQposTransactionResult.MISSING_MANDATORY_DATA
                }

                QPOSService.TransactionResult.CARD_BLOCKED_OR_NO_EMV_APPS -> {
                    OnoQposTransactionResult.CARD_BLOCKED_OR_NO_EMV_APPS
                }

                QPOSService.TransactionResult.INVALID_ICC_DATA -> {
                    OnoQposTransactionResult.INVALID_ICC_DATA
                }

                QPOSService.TransactionResult.FALLBACK -> {
                    OnoQposTransactionResult.FALLBACK
                }

                QPOSService.TransactionResult.NFC_TERMINATED -> {
                    OnoQposTransactionResult.NFC_TERMINATED
                }

                QPOSService.TransactionResult.CARD_REMOVED -> {
                    OnoQposTransactionResult.CARD_REMOVED
                }

                QPOSService.TransactionResult.TRADE_LOG_FULL -> {
                    OnoQposTransactionResult.TRADE_LOG_FULL
                }

                null -> {
                    null
                }
            }
        )
    }

    override fun onRequestTransactionLog(p0: String?) {
        listener.onRequestTransactionLog(
            tlv = p0
        )
    }

    override fun onReturnGetQuickEmvResult(p0: Boolean) {
        listener.onReturnGetQuickEmvResult(
            isSuccess = p0
        )
    }

    override fun onSetSleepModeTime(p0: Boolean) {
        listener.onSetSleepModeTime(
            isSuccess = p0
        )
    }

    override fun onEncryptData(p0: String?) {
        listener.onEncryptData(
            encrypted_data = p0
        )
    }

    override fun onSetManagementKey(p0: Boolean) {
        listener.onSetManagementKey(
            isSuccess = p0
        )
    }

    override fun transferMifareData(p0: String?) {
        listener.transferMifareData(
            identifier = p0
        )
    }

    override fun onUpdatePosFirmwareResult(p0: QPOSService.UpdateInformationResult?) {
        listener.onUpdatePosFirmwareResult(
            result = (mapUpdateInformationResult(
                p0 = p0
            ))
        )
    }

    override fun onReadBusinessCardResult(p0: Boolean, p1: String?) {
        listener.onReadBusinessCardResult(
            isSuccess = p0,
            data = p1
        )
    }

    override fun onReturnPowerOffNFCResult(p0: Boolean) {
        listener.onReturnPowerOffNFCResult(
            isSuccess = p0
        )
    }

    override fun onRequestCalculateMac(p0: String?) {
        listener.onRequestCalculateMac(
            calMacString = p0
        )
    }

    override fun onDeviceFound(p0: BluetoothDevice?) {
        // A null device is forwarded as null rather than being wrapped. Reading name needs the
        // BLUETOOTH_CONNECT permission on Android 12 and later, and the platform throws
        // SecurityException without it. The name can also be null.
        listener.onDeviceFound(
            bluetoothDevice = (if (p0 == null) {
                null
            } else {
                OnoBluetoothDevice(
                    address = p0.address,
                    name = p0.name
                )
            })
        )
    }

    override fun onRequestFinalConfirm() {
        listener.onRequestFinalConfirm()
    }

    override fun onBluetoothBondTimeout() {
        listener.onBluetoothBondTimeout()
    }

    override fun onRequestNoQposDetectedUnbond() {
        listener.onRequestNoQposDetectedUnbond()
    }

    override fun onConfirmAmountResult(p0: Boolean) {
        listener.onConfirmAmountResult(
            isConfirmed = p0
        )
    }

    override fun onReturniccCashBack(p0: Hashtable<String, String>?) {
        listener.onReturniccCashBack(
            checkedTerminalInitialized = (p0?.toMap())
        )
    }

    override fun writeMifareULData(p0: String?) {
        listener.writeMifareULData(
            identifier = p0
        )
    }

    override fun verifyMifareULData(p0: Hashtable<String, String>?) {
        // The copy is passed positionally, so it binds to the listener method's first parameter.
        listener.verifyMifareULData(
            p0?.toMap()
        )
    }

    override fun onGetKeyCheckValue(p0: List<String>?) {
        listener.onGetKeyCheckValue(
            checkValueList = p0
        )
    }

    override fun onReturnGetEMVListResult(p0: String?) {
        listener.onReturnGetEMVListResult(
            emvlist = p0
        )
    }

    override fun getMifareReadData(p0: Hashtable<String, String>?) {
        listener.getMifareReadData(
            checkedTerminalInitialized = (p0?.toMap())
        )
    }

    override fun onReturnGetPinResult(p0: Hashtable<String, String>?) {
        listener.onReturnGetPinResult(
            result = (p0?.toMap())
        )
    }

    override fun onUpdateMasterKeyResult(p0: Boolean, p1: Hashtable<String, String>?) {
        listener.onUpdateMasterKeyResult(
            isSuccess = p0,
            returnParam = p1?.toMap()
        )
    }

    override fun onCbcMacResult(p0: String?) {
        listener.onCbcMacResult(
            result = p0
        )
    }

    override fun onGetPosComm(p0: Int, p1: String?, p2: String?) {
        listener.onGetPosComm(
            mod = p0,
            amount = p1,
            posid = p2
        )
    }

    override fun onFinishMifareCardResult(p0: Boolean) {
        listener.onFinishMifareCardResult(
            isSuccess = p0
        )
    }

    override fun onBluetoothBonded() {
        listener.onBluetoothBonded()
    }

    override fun onReadMifareCardResult(p0: Hashtable<String, String>?) {
        listener.onReadMifareCardResult(
            checkedTerminalInitialized = p0?.toMap()
        )
    }

    override fun onReturnPowerOffIccResult(p0: Boolean) {
        listener.onReturnPowerOffIccResult(
            isSuccess = p0
        )
    }

    override fun onBluetoothBondFailed() {
        listener.onBluetoothBondFailed()
    }

    override fun onRequestIsServerConnected() {
        listener.onRequestIsServerConnected()
    }

    override fun onBluetoothBoardStateResult(p0: Boolean) {
        listener.onBluetoothBoardStateResult(
            isBoardStateReady = p0
        )
    }

    override fun onWriteMifareCardResult(p0: Boolean) {
        listener.onWriteMifareCardResult(
            isSuccess = p0
        )
    }

    override fun onReturnApduResult(p0: Boolean, p1: String?, p2: Int) {
        listener.onReturnApduResult(
            isSuccess = p0,
            apduResponse = p1,
            apduResponseLength = p2
        )
    }

    override fun onReturnUpdateEMVRIDResult(p0: Boolean) {
        listener.onReturnUpdateEMVRIDResult(
            isSuccess = p0
        )
    }

    override fun onQposKsnResult(p0: Hashtable<String, String>?) {
        listener.onQposKsnResult(
            terminalData = (p0?.toMap())
        )
    }

    override fun onReturnNFCApduResult(p0: Boolean, p1: String?, p2: Int) {
        listener.onReturnNFCApduResult(
            isSuccess = p0,
            response = p1,
            response1 = p2
        )
    }

    override fun onWriteBusinessCardResult(p0: Boolean) {
        listener.onWriteBusinessCardResult(
            isSuccess = p0
        )
    }

    override fun onSetBuzzerTimeResult(p0: Boolean) {
        listener.onSetBuzzerTimeResult(
            status = p0
        )
    }

    override fun onGetCardNoResult(p0: String?) {
        listener.onGetCardNoResult(
            cardNo = p0
        )
    }

    override fun onPinKey_TDES_Result(p0: String?) {
        listener.onPinKey_TDES_Result(
            pinKey = p0
        )
    }

    override fun onBatchReadMifareCardResult(
        p0: String?,
        p1: Hashtable<String, List<String>>?
    ) {
        listener.onBatchReadMifareCardResult(
            message = p0,
            cardData = p1?.toMap()
        )
    }

    override fun onReturnRSAResult(p0: String?) {
        listener.onReturnRSAResult(
            pem = p0
        )
    }

    override fun onReturnUpdateIPEKResult(p0: Boolean) {
        listener.onReturnUpdateIPEKResult(
            isSuccess = p0
        )
    }

    override fun onWaitingforData(p0: String?) {
        listener.onWaitingforData(
            status = p0
        )
    }

    override fun onQposDoGetTradeLogNum(p0: String?) {
        listener.onQposDoGetTradeLogNum(
            logNum = p0
        )
    }

    override fun onSetParamsResult(p0: Boolean, p1: Hashtable<String, Any>?) {
        listener.onSetParamsResult(
            isSuccess = p0,
            returnParam = p1?.toMap()
        )
    }

    override fun onOperateMifareCardResult(p0: Hashtable<String, String>?) {
        listener.onOperateMifareCardResult(
            checkedTerminalInitialized = p0?.toMap()
        )
    }

    override fun getMifareFastReadData(p0: Hashtable<String, String>?) {
        listener.getMifareFastReadData(
            checkedTerminalInitialized = p0?.toMap()
        )
    }

    override fun onSearchMifareCardResult(p0: Hashtable<String, String>?) {
        listener.onSearchMifareCardResult(
            checkedTerminalInitialized = p0?.toMap()
        )
    }

    override fun onRequestDevice() {
        listener.onRequestDevice()
    }

    override fun onRequestUpdateKey(p0: String?) {
        listener.onRequestUpdateKey(
            message = p0
        )
    }

    override fun onReturnCustomConfigResult(isSuccess: Boolean, result: String?) {
        listener.onReturnCustomConfigResult(
            wasSuccessful = isSuccess,
            result = result
        )
    }

    override fun getMifareCardVersion(p0: Hashtable<String, String>?) {
        // The Hashtable is forwarded as received, without toMap, so the listener holds the same
        // instance the SDK passed in.
        listener.getMifareCardVersion(
            checkedTerminalInitialized = p0
        )
    }

    override fun onRequestSignatureResult(p0: ByteArray?) {
        // The byte array is forwarded as the same instance, so writes to it by either side are
        // visible to the other.
        listener.onRequestSignatureResult(
            signature = p0
        )
    }

    override fun onRequestSetPin() {
        listener.onRequestSetPin()
    }

    override fun onBluetoothBonding() {
        listener.onBluetoothBonding()
    }

    override fun onAddKey(p0: Boolean) {
        listener.onAddKey(
            isSuccess = p0
        )
    }

    override fun onGetShutDownTime(p0: String?) {
        listener.onGetShutDownTime(
            time = p0
        )
    }

    override fun onQposDoSetRsaPublicKey(p0: Boolean) {
        listener.onQposDoSetRsaPublicKey(
            isSuccess = p0
        )
    }

    override fun onReturnBatchSendAPDUResult(p0: java.util.LinkedHashMap<Int, String>?) {
        // The LinkedHashMap is forwarded as the same instance, so its insertion order is what the
        // listener iterates.
        listener.onReturnBatchSendAPDUResult(
            batchSendAPDUData = p0
        )
    }

    override fun onReturnUpdateEMVResult(p0: Boolean) {
        // The Boolean is renamed to wasSuccessful, unlike the isSuccess name used by the other
        // result callbacks.
        listener.onReturnUpdateEMVResult(
            wasSuccessful = p0
        )
    }

    override fun onRequestDeviceScanFinished() {
        listener.onRequestDeviceScanFinished()
    }

    override fun onQposGenerateSessionKeysResult(p0: Hashtable<String, String>?) {
        listener.onQposGenerateSessionKeysResult(
            result = p0?.toMap()
        )
    }

    override fun onRequestUpdateWorkKeyResult(p0: QPOSService.UpdateInformationResult?) {
        listener.onRequestUpdateWorkKeyResult(
            result = (mapUpdateInformationResult(
                p0 = p0
            ))
        )
    }

    override fun onQposDoGetTradeLog(p0: String?, p1: String?) {
        listener.onQposDoGetTradeLog(
            tlv = p0,
            status = p1
        )
    }

    override fun onGetInputAmountResult(success: Boolean, p: String?) {
        listener.onGetInputAmountResult(
            isInputEntered = success,
            inputAmount = p
        )
    }

    override fun onGetBuzzerStatusResult(p0: String?) {
        listener.onGetBuzzerStatusResult(
            status = p0
        )
    }

    override fun onReturnDownloadRsaPublicKey(p0: HashMap<String, String>?) {
        // The HashMap is forwarded as received, with no copy.
        listener.onReturnDownloadRsaPublicKey(
            map = p0
        )
    }

    override fun onGetDevicePubKey(p0: String?) {
        listener.onGetDevicePubKey(
            key = p0
        )
    }

    override fun onSetPosBlePinCode(p0: Boolean) {
        listener.onSetPosBlePinCode(
            isSuccess = p0
        )
    }

    /**
     * This is the shared mapping for the firmware and work-key update callbacks. It is exhaustive
     * with no else branch, so a new UpdateInformationResult constant fails compilation here. Null
     * maps to null.
     */
    private fun mapUpdateInformationResult(
        p0: QPOSService.UpdateInformationResult?
    ): OnoQposUpdateInformationResult? {
        return when (p0) {
            QPOSService.UpdateInformationResult.UPDATE_SUCCESS -> {
                OnoQposUpdateInformationResult.UPDATE_SUCCESS
            }

            QPOSService.UpdateInformationResult.UPDATE_FAIL -> {
                OnoQposUpdateInformationResult.UPDATE_FAIL
            }

            // The constant name is used exactly as spelled on both sides, so it must keep matching
            // the SDK's spelling.
            QPOSService.UpdateInformationResult.UPDATE_PACKET_VEFIRY_ERROR -> {
                OnoQposUpdateInformationResult.UPDATE_PACKET_VEFIRY_ERROR
            }

            QPOSService.UpdateInformationResult.UPDATE_PACKET_LEN_ERROR -> {
                OnoQposUpdateInformationResult.UPDATE_PACKET_LEN_ERROR
            }

            QPOSService.UpdateInformationResult.UPDATE_LOWPOWER -> {
                OnoQposUpdateInformationResult.UPDATE_LOWPOWER
            }

            QPOSService.UpdateInformationResult.UPDATING -> {
                OnoQposUpdateInformationResult.UPDATING
            }

            QPOSService.UpdateInformationResult.USB_RECONNECTING -> {
                OnoQposUpdateInformationResult.USB_RECONNECTING
            }

            null -> {
                null
            }
        }
    }

}
