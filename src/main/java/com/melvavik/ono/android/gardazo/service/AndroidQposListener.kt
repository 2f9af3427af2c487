/*
 * Adapts the card reader SDK's QPOSService callbacks to the platform-neutral
 * OnoQposListenerProtocol by forwarding each override straight to the held listener. Library enums
 * are turned into the matching Ono enum constant of the same name, and a null enum stays null.
 * Hashtable payloads are mostly handed on as read-only Kotlin maps, and an Android BluetoothDevice
 * becomes the shared Bluetooth model. The class keeps no state besides the listener and does no
 * thread switching, so each listener method runs on whichever thread invoked the callback, in the
 * order the SDK calls them.
 */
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
 * Pure pass-through adapter: every override calls exactly one listener method with the same name
 * and never drops, merges or reorders callbacks. Because the only field besides TAG is the
 * listener reference, the instance carries nothing from one trade to the next.
 */
class AndroidQposListener(
    val listener: OnoQposListenerProtocol
) : QPOSService.QPOSServiceListener {

    val TAG: String = "OnoSDK> Gardazo>AndroidQposListener>"

    /**
     * Callbacks without arguments, such as this connection notice, are forwarded with no
     * conversion, so the listener sees them exactly when the SDK raises them.
     */
    override fun onRequestQposConnected() {
        listener.onRequestQposConnected()
    }

    override fun onReturnSetSleepTimeResult(isSuccess: Boolean) {
        listener.onReturnSetSleepTimeResult(
            isSuccess = isSuccess
        )
    }

    /**
     * The terminal data table is handed over as the same Hashtable object rather than through
     * toMap, unlike onQposInfoResult just below.
     */
    override fun onQposIdResult(terminalData: Hashtable<String, String>?) {
        listener.onQposIdResult(
            terminalData = terminalData
        )
    }

    /**
     * toMap builds a new read-only map holding the same entries, so later changes to the SDK's
     * table do not show through. A Java Hashtable cannot hold null keys or values, so the
     * resulting map has none either. An empty table gives an empty map, and a null table gives
     * null.
     */
    override fun onQposInfoResult(terminalInfo: Hashtable<String, String>?) {
        listener.onQposInfoResult(
            terminalInfo = (terminalInfo?.toMap())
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

    /**
     * Both arguments are converted independently. For example, a chip read with ICC and no decoded
     * table reaches the listener as cardReadMode = ICC and tradeData = null. The same holds in
     * reverse, where a null result can still come with trade data.
     */
    override fun onDoTradeResult(
        doTradeResult: QPOSService.DoTradeResult?,
        decodeData: Hashtable<String, String>?
    ) {
        // The when is used as an expression, so Kotlin requires it to cover every DoTradeResult
        // constant plus null. If the library enum gains a constant, this stops compiling until a
        // branch is added. Swapping in a newer SDK library without recompiling would instead throw
        // NoWhenBranchMatchedException at runtime.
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

                // Null is kept as null instead of being mapped to NONE, so the listener can tell a
                // missing result from an explicit NONE.
                null -> {
                    null
                }
            },
            tradeData = (decodeData)?.toMap()
        )
    }

    /**
     * A null list is forwarded as null. Because null entries are dropped, positions can shift: for
     * the list [A, null, B], B sits at index 1 in the forwarded list but at index 2 in the SDK's
     * list. Any index the listener sends back refers to the filtered list.
     */
    override fun onRequestSelectEmvApp(emvApplicationsList: java.util.ArrayList<String?>?) {
        // The application names in their original order; null entries are left out.
        listener.onRequestSelectEmvApp(
            emvApplicationsList = emvApplicationsList?.filterNotNull()
        )
    }

    override fun onRequestTime() {
        listener.onRequestTime()
    }

    /**
     * Display prompts are mapped constant by constant with the same names, so a prompt the
     * listener receives always has an exact SDK counterpart. As with the other mappings, a new
     * library constant requires a new branch here.
     */
    override fun onRequestDisplay(display: QPOSService.Display?) {
        listener.onRequestDisplay(
            display = when (display) {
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

                // A null display request stays null, not CLEAR_DISPLAY_MSG, so a listener must
                // handle the absent case itself.
                null -> {
                    null
                }
            }
        )
    }

    override fun onTradeCancelled() {
        listener.onTradeCancelled()
    }

    /**
     * The authorization TLV is passed on as the raw string. Nothing here parses it, validates it
     * or checks it for emptiness, so any decoding happens in the listener.
     */
    override fun onRequestOnlineProcess(authorizationTLV: String?) {
        listener.onRequestOnlineProcess(
            authorizationTLV = authorizationTLV
        )
    }

    override fun onReturnReversalData(declinedTLV: String?) {
        listener.onReturnReversalData(
            declinedTLV = declinedTLV
        )
    }

    override fun onRequestBatchData(acceptedTLV: String?) {
        listener.onRequestBatchData(
            acceptedTLV = acceptedTLV
        )
    }

    override fun onQposIsCardExist(exists: Boolean) {
        listener.onQposIsCardExist(
            exists = exists
        )
    }

    override fun onLcdShowCustomDisplay(isMessageDisplayed: Boolean) {
        listener.onLcdShowCustomDisplay(
            isMessageDisplayed = isMessageDisplayed
        )
    }

    /**
     * Each SDK error constant maps to the Ono constant with the identical name. The mapping keeps
     * no error history and adds no retry, so the listener decides what each error means for the
     * current trade.
     */
    override fun onError(error: QPOSService.Error?) {
        listener.onError(
            error = when (error) {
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

                // UNKNOWN is a real SDK constant and maps to OnoQposError.UNKNOWN. It is kept
                // apart from the null case below.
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

                // A null error is forwarded as null rather than folded into UNKNOWN, so listeners
                // that branch on the error must allow for null.
                null -> {
                    null
                }
            }
        )
    }

    override fun onEmvICCExceptionData(iccExceptionTlv: String?) {
        listener.onEmvICCExceptionData(
            iccExceptionTlv = iccExceptionTlv
        )
    }

    /**
     * NFC power-on data passes through untouched, with the ATR and its length both as strings and
     * cardType as a plain Int, without range checks or conversion.
     */
    override fun onReturnPowerOnNFCResult(
        isSuccess: Boolean,
        ATR: String?,
        ATRLen: String?,
        cardType: Int
    ) {
        listener.onReturnPowerOnNFCResult(
            isSuccess = isSuccess,
            ATR = ATR,
            ATRLen = ATRLen,
            cardType = cardType
        )
    }

    override fun onReturnSetMasterKeyResult(isSuccess: Boolean) {
        listener.onReturnSetMasterKeyResult(
            isSuccess = isSuccess
        )
    }

    /**
     * Unlike the NFC variant above, the contact-card length arrives here as an Int (atrlen) while
     * the ATR itself comes both as atr and as atr_str. All four values are passed unchanged.
     */
    override fun onReturnPowerOnIccResult(
        power: Boolean,
        atr: String?,
        atr_str: String?,
        atrlen: Int
    ) {
        listener.onReturnPowerOnIccResult(
            power = power,
            atr = atr,
            atr_str = atr_str,
            atrlen = atrlen
        )
    }

    override fun onSetBuzzerResult(isSuccess: Boolean) {
        listener.onSetBuzzerResult(
            isSuccess = isSuccess
        )
    }

    /**
     * toMap copies only the outer table. The List values inside are the same list objects the SDK
     * delivered, so the new map shares those lists.
     */
    override fun onBatchWriteMifareCardResult(
        message: String?,
        cardData: Hashtable<String, List<String>>?
    ) {
        listener.onBatchWriteMifareCardResult(
            message = message,
            cardData = cardData?.toMap()
        )
    }

    override fun onQposDoTradeLog(isSuccess: Boolean) {
        listener.onQposDoTradeLog(
            isSuccess = isSuccess
        )
    }

    override fun onVerifyMifareCardResult(isSuccess: Boolean) {
        listener.onVerifyMifareCardResult(
            isSuccess = isSuccess
        )
    }

    override fun onGetSleepModeTime(time: String?) {
        listener.onGetSleepModeTime(
            time = time
        )
    }

    override fun onSetBuzzerStatusResult(status: Boolean) {
        listener.onSetBuzzerStatusResult(
            status = status
        )
    }

    /**
     * Transaction outcomes map one to one by name. For example, DECLINED arrives as
     * OnoQposTransactionResult.DECLINED and FALLBACK as FALLBACK, and no outcome is merged with
     * another or reclassified here.
     */
    override fun onRequestTransactionResult(transactionResult: QPOSService.TransactionResult?) {
        listener.onRequestTransactionResult(
            transactionResult = when (transactionResult) {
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

                // A null outcome reaches the listener as null instead of being treated as a
                // failure, so approval logic must not assume a non-null value.
                null -> {
                    null
                }
            }
        )
    }

    override fun onRequestTransactionLog(tlv: String?) {
        listener.onRequestTransactionLog(
            tlv = tlv
        )
    }

    override fun onReturnGetQuickEmvResult(isSuccess: Boolean) {
        listener.onReturnGetQuickEmvResult(
            isSuccess = isSuccess
        )
    }

    override fun onSetSleepModeTime(isSuccess: Boolean) {
        listener.onSetSleepModeTime(
            isSuccess = isSuccess
        )
    }

    /**
     * The encrypted payload is forwarded as the exact string from the SDK; no decoding or
     * reformatting takes place.
     */
    override fun onEncryptData(encrypted_data: String?) {
        listener.onEncryptData(
            encrypted_data = encrypted_data
        )
    }

    override fun onSetManagementKey(isSuccess: Boolean) {
        listener.onSetManagementKey(
            isSuccess = isSuccess
        )
    }

    override fun transferMifareData(identifier: String?) {
        listener.transferMifareData(
            identifier = identifier
        )
    }

    /**
     * Uses mapUpdateInformationResult, which onRequestUpdateWorkKeyResult also uses, so firmware
     * updates and work key updates report their status through the same Ono enum.
     */
    override fun onUpdatePosFirmwareResult(result: QPOSService.UpdateInformationResult?) {
        listener.onUpdatePosFirmwareResult(
            result = (mapUpdateInformationResult(
                p0 = result
            ))
        )
    }

    override fun onReadBusinessCardResult(isSuccess: Boolean, data: String?) {
        listener.onReadBusinessCardResult(
            isSuccess = isSuccess,
            data = data
        )
    }

    override fun onReturnPowerOffNFCResult(isSuccess: Boolean) {
        listener.onReturnPowerOffNFCResult(
            isSuccess = isSuccess
        )
    }

    override fun onRequestCalculateMac(calMacString: String?) {
        listener.onRequestCalculateMac(
            calMacString = calMacString
        )
    }

    /**
     * Converts the platform device into the shared model so the listener protocol does not depend
     * on android.bluetooth types.
     */
    override fun onDeviceFound(bluetoothDevice: BluetoothDevice?) {
        listener.onDeviceFound(
            bluetoothDevice = (if (bluetoothDevice == null) {
                null
            } else {
                // Only address and name are copied, and both are read at the moment the callback
                // runs. Other device properties, such as bond state or type, are not carried over.
                OnoBluetoothDevice(
                    address = bluetoothDevice.address,
                    name = bluetoothDevice.name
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

    override fun onConfirmAmountResult(isConfirmed: Boolean) {
        listener.onConfirmAmountResult(
            isConfirmed = isConfirmed
        )
    }

    /**
     * Converted with toMap like the other string tables, so the listener gets a separate read-only
     * map, or null when the SDK sends null.
     */
    override fun onReturniccCashBack(checkedTerminalInitialized: Hashtable<String, String>?) {
        listener.onReturniccCashBack(
            checkedTerminalInitialized = (checkedTerminalInitialized?.toMap())
        )
    }

    override fun writeMifareULData(identifier: String?) {
        listener.writeMifareULData(
            identifier = identifier
        )
    }

    /**
     * The converted table is passed positionally, so it binds to the listener method's first
     * parameter, whatever that parameter is named.
     */
    override fun verifyMifareULData(p0: Hashtable<String, String>?) {
        listener.verifyMifareULData(
            p0?.toMap()
        )
    }

    /**
     * The key check value list is handed over as the same List instance, without copying or
     * filtering out null entries.
     */
    override fun onGetKeyCheckValue(checkValueList: List<String>?) {
        listener.onGetKeyCheckValue(
            checkValueList = checkValueList
        )
    }

    override fun onReturnGetEMVListResult(emvlist: String?) {
        listener.onReturnGetEMVListResult(
            emvlist = emvlist
        )
    }

    override fun getMifareReadData(checkedTerminalInitialized: Hashtable<String, String>?) {
        listener.getMifareReadData(
            checkedTerminalInitialized = (checkedTerminalInitialized?.toMap())
        )
    }

    override fun onReturnGetPinResult(result: Hashtable<String, String>?) {
        listener.onReturnGetPinResult(
            result = (result?.toMap())
        )
    }

    /**
     * The success flag and the returned parameters are independent: a failed update may still
     * carry a table, and a successful one may carry null.
     */
    override fun onUpdateMasterKeyResult(isSuccess: Boolean, returnParam: Hashtable<String, String>?) {
        listener.onUpdateMasterKeyResult(
            isSuccess = isSuccess,
            returnParam = returnParam?.toMap()
        )
    }

    override fun onCbcMacResult(result: String?) {
        listener.onCbcMacResult(
            result = result
        )
    }

    /**
     * mod, amount and posid are forwarded unchanged; amount stays a string, so any numeric parsing
     * happens in the listener.
     */
    override fun onGetPosComm(mod: Int, amount: String?, posid: String?) {
        listener.onGetPosComm(
            mod = mod,
            amount = amount,
            posid = posid
        )
    }

    override fun onFinishMifareCardResult(isSuccess: Boolean) {
        listener.onFinishMifareCardResult(
            isSuccess = isSuccess
        )
    }

    override fun onBluetoothBonded() {
        listener.onBluetoothBonded()
    }

    override fun onReadMifareCardResult(checkedTerminalInitialized: Hashtable<String, String>?) {
        listener.onReadMifareCardResult(
            checkedTerminalInitialized = checkedTerminalInitialized?.toMap()
        )
    }

    override fun onReturnPowerOffIccResult(isSuccess: Boolean) {
        listener.onReturnPowerOffIccResult(
            isSuccess = isSuccess
        )
    }

    override fun onBluetoothBondFailed() {
        listener.onBluetoothBondFailed()
    }

    override fun onRequestIsServerConnected() {
        listener.onRequestIsServerConnected()
    }

    override fun onBluetoothBoardStateResult(isBoardStateReady: Boolean) {
        listener.onBluetoothBoardStateResult(
            isBoardStateReady = isBoardStateReady
        )
    }

    override fun onWriteMifareCardResult(isSuccess: Boolean) {
        listener.onWriteMifareCardResult(
            isSuccess = isSuccess
        )
    }

    /**
     * apduResponseLength is forwarded as the SDK's separate Int and is not computed from
     * apduResponse here, so the two are not checked against each other.
     */
    override fun onReturnApduResult(isSuccess: Boolean, apduResponse: String?, apduResponseLength: Int) {
        listener.onReturnApduResult(
            isSuccess = isSuccess,
            apduResponse = apduResponse,
            apduResponseLength = apduResponseLength
        )
    }

    override fun onReturnUpdateEMVRIDResult(isSuccess: Boolean) {
        listener.onReturnUpdateEMVRIDResult(
            isSuccess = isSuccess
        )
    }

    override fun onQposKsnResult(terminalData: Hashtable<String, String>?) {
        listener.onQposKsnResult(
            terminalData = (terminalData?.toMap())
        )
    }

    /**
     * The Int third argument is forwarded as response1, next to the response string, with no
     * conversion.
     */
    override fun onReturnNFCApduResult(isSuccess: Boolean, response: String?, response1: Int) {
        listener.onReturnNFCApduResult(
            isSuccess = isSuccess,
            response = response,
            response1 = response1
        )
    }

    override fun onWriteBusinessCardResult(isSuccess: Boolean) {
        listener.onWriteBusinessCardResult(
            isSuccess = isSuccess
        )
    }

    override fun onSetBuzzerTimeResult(status: Boolean) {
        listener.onSetBuzzerTimeResult(
            status = status
        )
    }

    override fun onGetCardNoResult(cardNo: String?) {
        listener.onGetCardNoResult(
            cardNo = cardNo
        )
    }

    override fun onPinKey_TDES_Result(pinKey: String?) {
        listener.onPinKey_TDES_Result(
            pinKey = pinKey
        )
    }

    override fun onBatchReadMifareCardResult(
        message: String?,
        cardData: Hashtable<String, List<String>>?
    ) {
        listener.onBatchReadMifareCardResult(
            message = message,
            cardData = cardData?.toMap()
        )
    }

    override fun onReturnRSAResult(pem: String?) {
        listener.onReturnRSAResult(
            pem = pem
        )
    }

    override fun onReturnUpdateIPEKResult(isSuccess: Boolean) {
        listener.onReturnUpdateIPEKResult(
            isSuccess = isSuccess
        )
    }

    override fun onWaitingforData(status: String?) {
        listener.onWaitingforData(
            status = status
        )
    }

    override fun onQposDoGetTradeLogNum(logNum: String?) {
        listener.onQposDoGetTradeLogNum(
            logNum = logNum
        )
    }

    /**
     * The values in this table are typed Any, so the resulting map keeps whatever object types the
     * SDK put in and the listener must cast them.
     */
    override fun onSetParamsResult(isSuccess: Boolean, returnParam: Hashtable<String, Any>?) {
        listener.onSetParamsResult(
            isSuccess = isSuccess,
            returnParam = returnParam?.toMap()
        )
    }

    override fun onOperateMifareCardResult(checkedTerminalInitialized: Hashtable<String, String>?) {
        listener.onOperateMifareCardResult(
            checkedTerminalInitialized = checkedTerminalInitialized?.toMap()
        )
    }

    override fun getMifareFastReadData(checkedTerminalInitialized: Hashtable<String, String>?) {
        listener.getMifareFastReadData(
            checkedTerminalInitialized = checkedTerminalInitialized?.toMap()
        )
    }

    override fun onSearchMifareCardResult(checkedTerminalInitialized: Hashtable<String, String>?) {
        listener.onSearchMifareCardResult(
            checkedTerminalInitialized = checkedTerminalInitialized?.toMap()
        )
    }

    override fun onRequestDevice() {
        listener.onRequestDevice()
    }

    override fun onRequestUpdateKey(message: String?) {
        listener.onRequestUpdateKey(
            message = message
        )
    }

    /**
     * The SDK's isSuccess is passed under the listener's parameter name wasSuccessful; named
     * arguments keep the binding correct if parameter order changes.
     */
    override fun onReturnCustomConfigResult(isSuccess: Boolean, result: String?) {
        listener.onReturnCustomConfigResult(
            wasSuccessful = isSuccess,
            result = result
        )
    }

    /**
     * Unlike the other Mifare table callbacks, this one passes the Hashtable itself instead of a
     * toMap copy.
     */
    override fun getMifareCardVersion(checkedTerminalInitialized: Hashtable<String, String>?) {
        listener.getMifareCardVersion(
            checkedTerminalInitialized = checkedTerminalInitialized
        )
    }

    /**
     * The signature bytes are passed as the same array object, so any change to it on either side
     * is visible to the other.
     */
    override fun onRequestSignatureResult(signature: ByteArray?) {
        listener.onRequestSignatureResult(
            signature = signature
        )
    }

    override fun onRequestSetPin() {
        listener.onRequestSetPin()
    }

    override fun onBluetoothBonding() {
        listener.onBluetoothBonding()
    }

    override fun onAddKey(isSuccess: Boolean) {
        listener.onAddKey(
            isSuccess = isSuccess
        )
    }

    override fun onGetShutDownTime(time: String?) {
        listener.onGetShutDownTime(
            time = time
        )
    }

    override fun onQposDoSetRsaPublicKey(isSuccess: Boolean) {
        listener.onQposDoSetRsaPublicKey(
            isSuccess = isSuccess
        )
    }

    /**
     * The LinkedHashMap is passed as is, which keeps its insertion order by Int key when the
     * listener iterates it.
     */
    override fun onReturnBatchSendAPDUResult(batchSendAPDUData: java.util.LinkedHashMap<Int, String>?) {
        listener.onReturnBatchSendAPDUResult(
            batchSendAPDUData = batchSendAPDUData
        )
    }

    override fun onReturnUpdateEMVResult(wasSuccessful: Boolean) {
        listener.onReturnUpdateEMVResult(
            wasSuccessful = wasSuccessful
        )
    }

    override fun onRequestDeviceScanFinished() {
        listener.onRequestDeviceScanFinished()
    }

    override fun onQposGenerateSessionKeysResult(result: Hashtable<String, String>?) {
        listener.onQposGenerateSessionKeysResult(
            result = result?.toMap()
        )
    }

    /**
     * Work key update status goes through the same mapper as the firmware update result, so both
     * share identical constant handling, including null.
     */
    override fun onRequestUpdateWorkKeyResult(result: QPOSService.UpdateInformationResult?) {
        listener.onRequestUpdateWorkKeyResult(
            result = (mapUpdateInformationResult(
                p0 = result
            ))
        )
    }

    override fun onQposDoGetTradeLog(tlv: String?, status: String?) {
        listener.onQposDoGetTradeLog(
            tlv = tlv,
            status = status
        )
    }

    /**
     * The flag is renamed to isInputEntered and the second parameter is passed as inputAmount.
     * Both values are forwarded unchanged.
     */
    override fun onGetInputAmountResult(success: Boolean, p: String?) {
        listener.onGetInputAmountResult(
            isInputEntered = success,
            inputAmount = p
        )
    }

    override fun onGetBuzzerStatusResult(status: String?) {
        listener.onGetBuzzerStatusResult(
            status = status
        )
    }

    /**
     * The SDK's HashMap is handed over directly rather than through toMap, so the listener
     * receives a mutable map object.
     */
    override fun onReturnDownloadRsaPublicKey(map: HashMap<String, String>?) {
        listener.onReturnDownloadRsaPublicKey(
            map = map
        )
    }

    override fun onGetDevicePubKey(key: String?) {
        listener.onGetDevicePubKey(
            key = key
        )
    }

    override fun onSetPosBlePinCode(isSuccess: Boolean) {
        listener.onSetPosBlePinCode(
            isSuccess = isSuccess
        )
    }

    /**
     * Shared mapping for both update-result callbacks. Each SDK constant becomes the Ono constant
     * of the same name, for example UPDATE_LOWPOWER becomes
     * OnoQposUpdateInformationResult.UPDATE_LOWPOWER. As an exhaustive when, it must list every
     * library constant to compile.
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

            // Null input gives null output, so callers pass the absence of a result straight
            // through to the listener.
            null -> {
                null
            }
        }
    }

}
