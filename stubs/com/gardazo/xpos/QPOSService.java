// Stand-in for the QPOS reader SDK (com.gardazo.xpos, not served by any registry): the members the app calls.
package com.gardazo.xpos;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A QPOS reader seen from the app: no device is behind it. It records each call the app makes
 * and prints it on standard output as {@code [qpos reader] call(arguments)}; what the reader
 * answers, the console sends through {@link #send}, which calls the app's listener on the handler
 * that the app gave.
 */
public class QPOSService {
    public enum CommunicationMode {
        BLUETOOTH
    }

    public enum EmvOption {
        START_WITH_FORCE_ONLINE
    }

    public enum CardTradeMode {
        SWIPE_TAP_INSERT_CARD_NOTUP_UNALLOWED_LOW_TRADE, ONLY_INSERT_CARD, SWIPE_TAP_INSERT_CARD_UNALLOWED_LOW_TRADE,
        ONLY_SWIPE_CARD
    }

    public enum TransactionType {
        GOODS
    }

    public enum LcdModeAlign {
        LCD_MODE_ALIGNCENTER
    }

    public enum EMVDataOperation {
        getEmv
    }

    public enum CHECKVALUE_KEYTYPE {
        DUKPT_MKSK_ALLTYPE
    }

    public enum DoTradeResult {
        NONE, MCR, ICC, NOT_ICC, BAD_SWIPE, NO_RESPONSE, NO_UPDATE_WORK_KEY, NFC_ONLINE, NFC_OFFLINE, NFC_DECLINED
    }

    public enum Display {
        TRY_ANOTHER_INTERFACE, PLEASE_WAIT, REMOVE_CARD, CLEAR_DISPLAY_MSG, PROCESSING, PIN_OK, TRANSACTION_TERMINATED,
        INPUT_PIN_ING, MAG_TO_ICC_TRADE, INPUT_OFFLINE_PIN_ONLY, CARD_REMOVED, INPUT_LAST_OFFLINE_PIN, MSR_DATA_READY
    }

    public enum Error {
        TIMEOUT, MAC_ERROR, CMD_TIMEOUT, CMD_NOT_AVAILABLE, DEVICE_RESET, UNKNOWN, DEVICE_BUSY, INPUT_OUT_OF_RANGE,
        INPUT_INVALID_FORMAT, INPUT_ZERO_VALUES, INPUT_INVALID, CASHBACK_NOT_SUPPORTED, CRC_ERROR, COMM_ERROR,
        WR_DATA_ERROR, EMV_APP_CFG_ERROR, EMV_CAPK_CFG_ERROR, APDU_ERROR, APP_SELECT_TIMEOUT, ICC_ONLINE_TIMEOUT,
        AMOUNT_OUT_OF_LIMIT
    }

    public enum TransactionResult {
        APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, SELECT_APP_FAIL, DEVICE_ERROR, CARD_NOT_SUPPORTED,
        MISSING_MANDATORY_DATA, CARD_BLOCKED_OR_NO_EMV_APPS, INVALID_ICC_DATA, FALLBACK, NFC_TERMINATED, CARD_REMOVED,
        TRADE_LOG_FULL
    }

    public enum UpdateInformationResult {
        UPDATE_SUCCESS, UPDATE_FAIL, UPDATE_PACKET_VEFIRY_ERROR, UPDATE_PACKET_LEN_ERROR, UPDATE_LOWPOWER, UPDATING,
        USB_RECONNECTING
    }

    /** What the reader reports to the app. */
    public interface QPOSServiceListener {
        void onRequestQposConnected();
        void onReturnSetSleepTimeResult(boolean p0);
        void onQposIdResult(Hashtable<String, String> p0);
        void onQposInfoResult(Hashtable<String, String> p0);
        void onRequestQposDisconnected();
        void onRequestNoQposDetected();
        void onRequestSetAmount();
        void onRequestWaitingUser();
        void onDoTradeResult(DoTradeResult doTradeResult, Hashtable<String, String> decodeData);
        void onRequestSelectEmvApp(ArrayList<String> p0);
        void onRequestTime();
        void onRequestDisplay(Display p0);
        void onTradeCancelled();
        void onRequestOnlineProcess(String p0);
        void onReturnReversalData(String p0);
        void onRequestBatchData(String p0);
        void onQposIsCardExist(boolean p0);
        void onLcdShowCustomDisplay(boolean p0);
        void onError(Error p0);
        void onEmvICCExceptionData(String p0);
        void onReturnPowerOnNFCResult(boolean isSuccess, String p1, String p2, int p3);
        void onReturnSetMasterKeyResult(boolean p0);
        void onReturnPowerOnIccResult(boolean p0, String p1, String p2, int p3);
        void onSetBuzzerResult(boolean p0);
        void onBatchWriteMifareCardResult(String p0, Hashtable<String, List<String>> p1);
        void onQposDoTradeLog(boolean p0);
        void onVerifyMifareCardResult(boolean p0);
        void onGetSleepModeTime(String p0);
        void onSetBuzzerStatusResult(boolean p0);
        void onRequestTransactionResult(TransactionResult p0);
        void onRequestTransactionLog(String p0);
        void onReturnGetQuickEmvResult(boolean p0);
        void onSetSleepModeTime(boolean p0);
        void onEncryptData(String p0);
        void onSetManagementKey(boolean p0);
        void transferMifareData(String p0);
        void onUpdatePosFirmwareResult(UpdateInformationResult p0);
        void onReadBusinessCardResult(boolean p0, String p1);
        void onReturnPowerOffNFCResult(boolean p0);
        void onRequestCalculateMac(String p0);
        void onDeviceFound(BluetoothDevice p0);
        void onRequestFinalConfirm();
        void onBluetoothBondTimeout();
        void onRequestNoQposDetectedUnbond();
        void onConfirmAmountResult(boolean p0);
        void onReturniccCashBack(Hashtable<String, String> p0);
        void writeMifareULData(String p0);
        void verifyMifareULData(Hashtable<String, String> p0);
        void onGetKeyCheckValue(List<String> p0);
        void onReturnGetEMVListResult(String p0);
        void getMifareReadData(Hashtable<String, String> p0);
        void onReturnGetPinResult(Hashtable<String, String> p0);
        void onUpdateMasterKeyResult(boolean p0, Hashtable<String, String> p1);
        void onCbcMacResult(String p0);
        void onGetPosComm(int p0, String p1, String p2);
        void onFinishMifareCardResult(boolean p0);
        void onBluetoothBonded();
        void onReadMifareCardResult(Hashtable<String, String> p0);
        void onReturnPowerOffIccResult(boolean p0);
        void onBluetoothBondFailed();
        void onRequestIsServerConnected();
        void onBluetoothBoardStateResult(boolean p0);
        void onWriteMifareCardResult(boolean p0);
        void onReturnApduResult(boolean p0, String p1, int p2);
        void onReturnUpdateEMVRIDResult(boolean p0);
        void onQposKsnResult(Hashtable<String, String> p0);
        void onReturnNFCApduResult(boolean p0, String p1, int p2);
        void onWriteBusinessCardResult(boolean p0);
        void onSetBuzzerTimeResult(boolean p0);
        void onGetCardNoResult(String p0);
        void onPinKey_TDES_Result(String p0);
        void onBatchReadMifareCardResult(String p0, Hashtable<String, List<String>> p1);
        void onReturnRSAResult(String p0);
        void onReturnUpdateIPEKResult(boolean p0);
        void onWaitingforData(String p0);
        void onQposDoGetTradeLogNum(String p0);
        void onSetParamsResult(boolean p0, Hashtable<String, Object> p1);
        void onOperateMifareCardResult(Hashtable<String, String> p0);
        void getMifareFastReadData(Hashtable<String, String> p0);
        void onSearchMifareCardResult(Hashtable<String, String> p0);
        void onRequestDevice();
        void onRequestUpdateKey(String p0);
        void onReturnCustomConfigResult(boolean isSuccess, String result);
        void getMifareCardVersion(Hashtable<String, String> p0);
        void onRequestSignatureResult(byte[] p0);
        void onRequestSetPin();
        void onBluetoothBonding();
        void onAddKey(boolean p0);
        void onGetShutDownTime(String p0);
        void onQposDoSetRsaPublicKey(boolean p0);
        void onReturnBatchSendAPDUResult(LinkedHashMap<Integer, String> p0);
        void onReturnUpdateEMVResult(boolean p0);
        void onRequestDeviceScanFinished();
        void onQposGenerateSessionKeysResult(Hashtable<String, String> p0);
        void onRequestUpdateWorkKeyResult(UpdateInformationResult p0);
        void onQposDoGetTradeLog(String p0, String p1);
        void onGetInputAmountResult(boolean success, String p);
        void onGetBuzzerStatusResult(String p0);
        void onReturnDownloadRsaPublicKey(HashMap<String, String> p0);
        void onGetDevicePubKey(String p0);
        void onSetPosBlePinCode(boolean p0);
    }

    private static QPOSService instance;
    private static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private static final Hashtable<String, String> nfcBatchData = new Hashtable<>();
    private Context context;
    private Handler handler;
    private QPOSServiceListener listener;

    /**
     * The mode is only recorded, and every mode gets the same single instance, whereas the reader
     * SDK sets up its link to the reader according to the mode.
     */
    public static synchronized QPOSService getInstance(CommunicationMode mode) {
        record("getInstance", mode);
        if (instance == null) instance = new QPOSService();
        return instance;
    }

    /**
     * Returns this fixed text instead of the version of a real SDK.
     */
    public static String getSdkVersion() {
        return "stand-in 1.0";
    }

    // ---- console hooks

    /** The calls the app has made, oldest first, as printed. */
    public static List<String> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** Sets the tags that getNfcBatchData gives after a contactless read. */
    public static void setNfcBatchData(Map<String, String> data) {
        nfcBatchData.clear();
        nfcBatchData.putAll(data);
    }

    /**
     * Calls the listener's callback of this name, on the app's handler, with the arguments turned
     * into its parameter types: booleans and numbers from their text too, enum constants by name,
     * maps and lists from maps and lists, a byte array from hex text, a Bluetooth device from its
     * address. Returns what it sent, or why not.
     */
    public static String send(String callback, List<Object> arguments) {
        QPOSService service = instance;
        if (service == null || service.listener == null) return "no listener";
        for (Method method : QPOSServiceListener.class.getMethods()) {
            if (!method.getName().equals(callback)) continue;
            Type[] types = method.getGenericParameterTypes();
            if (types.length != arguments.size()) {
                return callback + " takes " + types.length + " arguments";
            }
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) values[i] = convert(arguments.get(i), types[i]);
            String sent = callback + Arrays.deepToString(values).replace('[', '(').replace(']', ')');
            Runnable call = () -> {
                try {
                    method.invoke(service.listener, values);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
                }
            };
            if (service.handler != null) service.handler.post(call);
            else call.run();
            System.out.println("[qpos reader] -> " + sent);
            return sent;
        }
        return "no callback " + callback;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object value, Type type) {
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        Type[] parts = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : new Type[0];
        if (value == null) return raw == boolean.class ? false : raw == int.class ? 0 : null;
        if (raw == boolean.class) return value instanceof Boolean ? value : Boolean.parseBoolean(value.toString());
        if (raw == int.class) return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
        if (raw == String.class) return value.toString();
        if (raw.isEnum()) return Enum.valueOf((Class<Enum>) raw, value.toString());
        if (raw == byte[].class) return value instanceof byte[] ? value : hex(value.toString());
        if (raw == BluetoothDevice.class) {
            return value instanceof BluetoothDevice ? value : BluetoothAdapter.getDefaultAdapter().getRemoteDevice(value.toString());
        }
        if (Map.class.isAssignableFrom(raw)) {
            Map map = raw == Hashtable.class ? new Hashtable() : raw == LinkedHashMap.class ? new LinkedHashMap() : new HashMap();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object key = parts[0] == Integer.class ? Integer.valueOf(e.getKey().toString()) : e.getKey().toString();
                map.put(key, parts[1] == Object.class ? e.getValue() : convert(e.getValue(), parts[1]));
            }
            return map;
        }
        if (List.class.isAssignableFrom(raw)) {
            List list = new ArrayList();
            for (Object item : (List<?>) value) list.add(item == null ? null : item.toString());
            return list;
        }
        return value;
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    private static void record(String call, Object... arguments) {
        StringBuilder text = new StringBuilder(call).append('(');
        for (int i = 0; i < arguments.length; i++) text.append(i > 0 ? ", " : "").append(arguments[i]);
        String line = text.append(')').toString();
        calls.add(line);
        System.out.println("[qpos reader] " + line);
    }

    // ---- the app's calls

    public void setConext(Context context) {
        this.context = context;
        record("setConext", context.getClass().getSimpleName());
    }

    public void initListener(Handler handler, QPOSServiceListener listener) {
        this.handler = handler;
        this.listener = listener;
        record("initListener", listener.getClass().getSimpleName());
    }

    /**
     * Like every app call below, this only records the call: nothing reaches a reader, and no
     * listener callback follows unless the console sends one through send. The reader SDK opens
     * the Bluetooth link here and reports the outcome through the listener.
     */
    public void connectBT(String address) {
        record("connectBT", address);
    }

    public void disconnectBT() {
        record("disconnectBT");
    }

    public void cancelTrade() {
        record("cancelTrade");
    }

    public void resetPosStatus() {
        record("resetPosStatus");
    }

    public void resetPosStatus(boolean quick) {
        record("resetPosStatus", quick);
    }

    public void cancelSelectEmvApp() {
        record("cancelSelectEmvApp");
    }

    public void selectEmvApp(int index) {
        record("selectEmvApp", index);
    }

    public void doEmvApp(EmvOption option) {
        record("doEmvApp", option);
    }

    public void setCardTradeMode(CardTradeMode mode) {
        record("setCardTradeMode", mode);
    }

    /**
     * Only recorded. No card is awaited and no onDoTradeResult comes by itself; the console must
     * send it.
     */
    public void doCheckCard(int timeout, int keyIndex) {
        record("doCheckCard", timeout, keyIndex);
    }

    public void isCardExist(int timeout) {
        record("isCardExist", timeout);
    }

    public void setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType type, boolean posDisplayAmount) {
        record("setAmount", amount, cashbackAmount, currencyCode, type, posDisplayAmount);
    }

    public void setAmountIcon(String symbol) {
        record("setAmountIcon", symbol);
    }

    public void getPin(int encryptType, int keyIndex, int maxLength, String typeFace, String cardNo, String data, int timeout) {
        record("getPin", encryptType, keyIndex, maxLength, typeFace, cardNo, data, timeout);
    }

    public void sendOnlineProcessResult(String tlv) {
        record("sendOnlineProcessResult", tlv);
    }

    public void getQposId() {
        record("getQposId");
    }

    public void getQposInfo() {
        record("getQposInfo");
    }

    public void lcdShowCloseDisplay() {
        record("lcdShowCloseDisplay");
    }

    public void lcdShowCustomDisplay(LcdModeAlign align, String hexText, int timeout) {
        record("lcdShowCustomDisplay", align, hexText, timeout);
    }

    public void sendTime(String time) {
        record("sendTime", time);
    }

    public void setBuzzerStatus(int status) {
        record("setBuzzerStatus", status);
    }

    public void setShutDownTime(int time) {
        record("setShutDownTime", time);
    }

    public void updateEmvConfig(String emvApp, String emvCapk) {
        record("updateEmvConfig", emvApp, emvCapk);
    }

    public void updateEmvAPPByTlv(EMVDataOperation operation, String tlv) {
        record("updateEmvAPPByTlv", operation, tlv);
    }

    public void getKeyCheckValue(int keyIndex, CHECKVALUE_KEYTYPE type) {
        record("getKeyCheckValue", keyIndex, type);
    }

    public void setMasterKey(String key, String checkValue, int keyIndex) {
        record("setMasterKey", key, checkValue, keyIndex);
    }

    public void doUpdateIPEKOperation(String groupKey, String trackKsn, String trackIpek, String trackIpekCheckValue, String emvKsn, String emvIpek, String emvIpekCheckValue, String pinKsn, String pinIpek, String pinIpekCheckValue) {
        record("doUpdateIPEKOperation", groupKey, trackKsn, trackIpek, trackIpekCheckValue, emvKsn, emvIpek, emvIpekCheckValue, pinKsn, pinIpek, pinIpekCheckValue);
    }

    /**
     * Returns a copy of the tags last given to setNfcBatchData, not data read from a card. It is
     * empty until the console sets some.
     */
    public Hashtable<String, String> getNfcBatchData() {
        record("getNfcBatchData");
        return new Hashtable<>(nfcBatchData);
    }
}
