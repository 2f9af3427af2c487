/*
 * Declares the QPOS listener methods as abstract members of a Dispatcher subclass, and the
 * constructor only forwards its Action-dispatching function to Dispatcher. Because each method is
 * abstract, a concrete subclass has to implement all of them, including any it ignores. Every
 * reference-typed parameter is nullable, while the element types inside maps and lists are not.
 * Implementations therefore have to null-check the arguments themselves but not their entries.
 */
package com.melvavik.ono.common.gardazo.service.qpos

import com.melvavik.ono.common.bluetooth.models.BluetoothDevice
import com.melvavik.ono.common.gardazo.service.qpos.enums.OnoQposDisplay
import com.melvavik.ono.common.gardazo.service.qpos.enums.OnoQposDoTradeResult
import com.melvavik.ono.common.gardazo.service.qpos.enums.OnoQposError
import com.melvavik.ono.common.gardazo.service.qpos.enums.OnoQposTransactionResult
import com.melvavik.ono.common.gardazo.service.qpos.enums.OnoQposUpdateInformationResult
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.Dispatcher
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * QPOS dispatcher protocol
 */
abstract class OnoQposListenerProtocol(dispatch: ((Action) -> Unit)) : Dispatcher(dispatch) {
    abstract fun onQposKsnResult(terminalData: Map<String, String>?)
    /**
     * This method has no "on" prefix, and neither do getMifareFastReadData, getMifareReadData,
     * verifyMifareULData, transferMifareData or writeMifareULData. They are still abstract like
     * the rest, so every concrete subclass must implement them.
     */
    abstract fun getMifareCardVersion(checkedTerminalInitialized: Map<String, String>?)
    abstract fun onError(error: OnoQposError?)
    abstract fun onReturnReversalData(declinedTLV: String?)
    abstract fun onRequestBatchData(acceptedTLV: String?)
    abstract fun getMifareFastReadData(checkedTerminalInitialized: Map<String, String>?)
    abstract fun getMifareReadData(checkedTerminalInitialized: Map<String, String>?)
    abstract fun onSearchMifareCardResult(checkedTerminalInitialized: Map<String, String>?)
    abstract fun onOperateMifareCardResult(checkedTerminalInitialized: Map<String, String>?)
    /**
     * Card data here maps each key to a list of strings rather than to a single string, and
     * onBatchWriteMifareCardResult uses the same shape.
     */
    abstract fun onBatchReadMifareCardResult(message: String?, cardData: Map<String, List<String>>?)
    abstract fun onBatchWriteMifareCardResult(message: String?, cardData: Map<String, List<String>>?)
    abstract fun verifyMifareULData(checkedTerminalInitialized: Map<String, String>?)
    abstract fun onWriteBusinessCardResult(isSuccess: Boolean)
    /**
     * The parameter is typed as java.util.HashMap rather than Map, so implementations receive a
     * mutable map type.
     */
    abstract fun onReturnDownloadRsaPublicKey(map: HashMap<String, String>?)
    /**
     * Values are typed Any, so an implementation has to check or cast each value before use,
     * unlike the String-valued maps elsewhere in this class.
     */
    abstract fun onSetParamsResult(isSuccess: Boolean, returnParam: Map<String, Any>?)
    abstract fun onVerifyMifareCardResult(isSuccess: Boolean)
    abstract fun onTradeCancelled()
    abstract fun onWaitingforData(status: String?)
    abstract fun onEmvICCExceptionData(iccExceptionTlv: String?)
    abstract fun onQposIdResult(terminalData: Map<String, String>?)
    abstract fun onLcdShowCustomDisplay(isMessageDisplayed: Boolean)
    abstract fun onGetShutDownTime(time: String?)
    abstract fun onUpdatePosFirmwareResult(result: OnoQposUpdateInformationResult?)
    abstract fun onQposGenerateSessionKeysResult(result: Map<String, String>?)
    abstract fun onQposDoSetRsaPublicKey(isSuccess: Boolean)
    abstract fun onCbcMacResult(result: String?)
    abstract fun onFinishMifareCardResult(isSuccess: Boolean)
    abstract fun onReturnCustomConfigResult(wasSuccessful: Boolean, result: String?)
    abstract fun transferMifareData(identifier: String?)
    abstract fun onRequestCalculateMac(calMacString: String?)
    abstract fun onRequestSetAmount()
    abstract fun onRequestDevice()
    abstract fun onGetCardNoResult(cardNo: String?)
    abstract fun onRequestTransactionResult(transactionResult: OnoQposTransactionResult?)
    /**
     * Status arrives here as a nullable String, whereas onSetBuzzerStatusResult,
     * onSetBuzzerTimeResult and onSetBuzzerResult report a Boolean.
     */
    abstract fun onGetBuzzerStatusResult(status: String?)
    /**
     * The response length comes as a separate non-null Int next to the nullable response string.
     */
    abstract fun onReturnApduResult(isSuccess: Boolean, apduResponse: String?, apduResponseLength: Int)
    abstract fun onWriteMifareCardResult(isSuccess: Boolean)
    abstract fun onQposDoTradeLog(isSuccess: Boolean)
    abstract fun onGetDevicePubKey(key: String?)
    abstract fun onAddKey(isSuccess: Boolean)
    abstract fun writeMifareULData(identifier: String?)
    abstract fun onQposDoGetTradeLogNum(logNum: String?)
    abstract fun onEncryptData(encrypted_data: String?)
    abstract fun onReturnPowerOffIccResult(isSuccess: Boolean)
    abstract fun onReadMifareCardResult(checkedTerminalInitialized: Map<String, String>?)
    abstract fun onRequestFinalConfirm()
    abstract fun onRequestNoQposDetectedUnbond()
    /**
     * Both the tlv and status strings are independently nullable, so either can be absent while
     * the other is present.
     */
    abstract fun onQposDoGetTradeLog(tlv: String?, status: String?)
    /**
     * Either may be null.
     */
    abstract fun onDoTradeResult(cardReadMode: OnoQposDoTradeResult?, tradeData: Map<String, String>?)
    abstract fun onRequestQposConnected()
    abstract fun onRequestQposDisconnected()
    abstract fun onGetPosComm(mod: Int, amount: String?, posid: String?)
    abstract fun onReturniccCashBack(checkedTerminalInitialized: Map<String, String>?)
    abstract fun onReturnRSAResult(pem: String?)
    /**
     * Uses the project's own BluetoothDevice model from the common bluetooth package, and the
     * device argument may be null.
     */
    abstract fun onDeviceFound(bluetoothDevice: BluetoothDevice?)
    abstract fun onQposIsCardExist(exists: Boolean)
    abstract fun onQposInfoResult(terminalInfo: Map<String, String>?)
    abstract fun onRequestOnlineProcess(authorizationTLV: String?)
    abstract fun onSetManagementKey(isSuccess: Boolean)
    abstract fun onRequestDeviceScanFinished()
    abstract fun onGetInputAmountResult(isInputEntered: Boolean, inputAmount: String?)
    /**
     * The signature arrives as raw bytes and may be null, so there is no string form to parse.
     */
    abstract fun onRequestSignatureResult(signature: ByteArray?)
    abstract fun onRequestTime()
    abstract fun onBluetoothBonded()
    abstract fun onBluetoothBonding()
    abstract fun onSetPosBlePinCode(isSuccess: Boolean)
    abstract fun onRequestSetPin()
    abstract fun onRequestNoQposDetected()
    abstract fun onReadBusinessCardResult(isSuccess: Boolean, data: String?)
    abstract fun onRequestDisplay(display: OnoQposDisplay?)
    abstract fun onSetSleepModeTime(isSuccess: Boolean)
    abstract fun onBluetoothBondFailed()
    abstract fun onBluetoothBoardStateResult(isBoardStateReady: Boolean)
    abstract fun onRequestWaitingUser()
    abstract fun onBluetoothBondTimeout()
    abstract fun onRequestTransactionLog(tlv: String?)
    abstract fun onRequestUpdateKey(message: String?)
    abstract fun onUpdateMasterKeyResult(isSuccess: Boolean, returnParam: Map<String, String>?)
    abstract fun onGetSleepModeTime(time: String?)
    abstract fun onPinKey_TDES_Result(pinKey: String?)
    abstract fun onRequestUpdateWorkKeyResult(result: OnoQposUpdateInformationResult?)
    /**
     * The list itself may be null, but any entries it holds are non-null Strings.
     */
    abstract fun onRequestSelectEmvApp(emvApplicationsList: List<String>?)
    abstract fun onConfirmAmountResult(isConfirmed: Boolean)
    abstract fun onSetBuzzerResult(isSuccess: Boolean)
    abstract fun onReturnSetMasterKeyResult(isSuccess: Boolean)
    abstract fun onGetKeyCheckValue(checkValueList: List<String>?)
    abstract fun onReturnSetSleepTimeResult(isSuccess: Boolean)
    abstract fun onRequestIsServerConnected()
    /**
     * A LinkedHashMap iterates in insertion order, so its Int-keyed entries come back in the order
     * the map was filled, not sorted by key.
     */
    abstract fun onReturnBatchSendAPDUResult(batchSendAPDUData: LinkedHashMap<Int, String>?)
    /**
     * ATR length is a nullable String here, unlike onReturnPowerOnIccResult where atrlen is an
     * Int, so any numeric use needs parsing and a null check.
     */
    abstract fun onReturnPowerOnNFCResult(isSuccess: Boolean, ATR: String?, ATRLen: String?, cardType: Int)
    abstract fun onReturnNFCApduResult(isSuccess: Boolean, response: String?, response1: Int)
    abstract fun onReturnPowerOffNFCResult(isSuccess: Boolean)
    abstract fun onReturnGetEMVListResult(emvlist: String?)
    abstract fun onReturnPowerOnIccResult(power: Boolean, atr: String?, atr_str: String?, atrlen: Int)
    abstract fun onSetBuzzerTimeResult(status: Boolean)
    abstract fun onReturnUpdateEMVRIDResult(isSuccess: Boolean)
    abstract fun onReturnUpdateIPEKResult(isSuccess: Boolean)
    abstract fun onReturnGetPinResult(result: Map<String, String>?)
    abstract fun onSetBuzzerStatusResult(status: Boolean)
    abstract fun onReturnUpdateEMVResult(wasSuccessful: Boolean)
    abstract fun onReturnGetQuickEmvResult(isSuccess: Boolean)
}
