// Stand-in for Epson ePOS2 (com.epson.epos2, a vendor SDK with native code, not served by any registry):
// the members this app calls.
package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A TM printer reached at a target that Discovery knows. Commands are buffered and printed on
 * standard output as "[epson <name> <target>] ..." when sent; the receive event then follows on
 * another thread, as on the device. Status and settings are the values the console set ("epson
 * status <field> <value>", "epson setting <type> <value>"); a fresh printer is online with paper.
 */
public class Printer {
    public static final int TRUE = 1;
    public static final int FALSE = 0;
    public static final int PARAM_DEFAULT = -2;
    public static final int MODEL_ANK = 0;
    public static final int CUT_FEED = 1;
    public static final int COLOR_1 = 1;
    public static final int MODE_MONO = 0;
    public static final int HALFTONE_DITHER = 0;
    public static final int COMPRESS_AUTO = 2;
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_ERR_PARAM = 1;

    private static final Map<String, Integer> STATUS = new ConcurrentHashMap<>(Map.of("connection", TRUE, "online", TRUE));
    private static final Map<Integer, Integer> SETTINGS = new ConcurrentHashMap<>();

    private final List<String> commands = new ArrayList<>();
    private DeviceInfo device;
    private ReceiveListener receiveListener;
    private StatusChangeListener statusChangeListener;
    private ConnectionListener connectionListener;

    /**
     * Series and language are ignored here; only a missing context fails, with ERR_PARAM.
     */
    public Printer(int series, int lang, Context context) throws Epos2Exception {
        if (context == null) throw new Epos2Exception(Epos2Exception.ERR_PARAM);
    }

    /** Console hook: a status field (as PrinterStatusInfo names it) takes a value. */
    public static void setStatusValue(String field, int value) {
        STATUS.put(field, value);
    }

    /** Console hook: a printer setting takes a value. */
    public static void setSettingValue(int type, int value) {
        SETTINGS.put(type, value);
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        receiveListener = listener;
    }

    /**
     * Stored but never called in this stub; the SDK reports status changes to it while monitoring
     * runs.
     */
    public void setStatusChangeEventListener(StatusChangeListener listener) {
        statusChangeListener = listener;
    }

    /**
     * Never called here; the SDK calls it when the link drops or returns.
     */
    public void setConnectionEventListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    public void connect(String target, int timeout) throws Epos2Exception {
        if (device != null) throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        device = Discovery.find(target);
        if (device == null) throw new Epos2Exception(Epos2Exception.ERR_CONNECT);
    }

    public void disconnect() throws Epos2Exception {
        if (device == null) throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        device = null;
    }

    public void clearCommandBuffer() {
        commands.clear();
    }

    /**
     * Only the width and height are kept; the bitmap and the other arguments are not used.
     */
    public void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode, int halftone,
                         double brightness, int compress) throws Epos2Exception {
        if (data == null) throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        commands.add("image " + width + "x" + height);
    }

    public void addFeedLine(int line) {
        commands.add("feed " + line);
    }

    public void addCut(int type) {
        commands.add("cut");
    }

    public void sendData(int timeout) throws Epos2Exception {
        DeviceInfo connected = device;
        if (connected == null) throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        for (String command : commands) System.out.println("[epson " + connected.getDeviceName() + " " + connected.getTarget() + "] " + command);
        commands.clear();
        ReceiveListener listener = receiveListener;
        PrinterStatusInfo status = getStatus();
        if (listener != null) new Thread(() -> listener.onPtrReceive(this, CODE_SUCCESS, status, "")).start();
    }

    public PrinterStatusInfo getStatus() {
        Map<String, Integer> values = new HashMap<>(STATUS);
        if (device == null) values.put("connection", FALSE);
        return new PrinterStatusInfo(values);
    }

    /**
     * Calls the listener at once on this thread; the SDK answers later from another thread.
     */
    public void getPrinterSetting(int timeout, int type, PrinterSettingListener listener) throws Epos2Exception {
        if (device == null) throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        Integer value = SETTINGS.get(type);
        listener.onGetPrinterSetting(value == null ? CODE_ERR_PARAM : CODE_SUCCESS, type, value == null ? 0 : value);
    }
}
