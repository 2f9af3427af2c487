// Stand-in for the Sunmi printer service library (com.sunmi.peripheral.printer, a vendor SDK not served by
// any registry): the members this app calls.
package com.sunmi.peripheral.printer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Binds the built-in printer's service. The device has the service only after the console's
 * "sunmi on" (setPresent); without it binding fails, as on a device that is not a Sunmi. The
 * connection is reported on the main looper, later than the bind call, as a real bind is.
 */
public class InnerPrinterManager {
    private static final InnerPrinterManager INSTANCE = new InnerPrinterManager();
    private static volatile boolean present;

    public static InnerPrinterManager getInstance() {
        return INSTANCE;
    }

    /** Console hook: whether this device has the printer service. */
    public static void setPresent(boolean value) {
        present = value;
    }

    /**
     * The context is ignored here, whereas the library binds the printer service through it.
     */
    public boolean bindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        if (callback == null) throw new InnerPrinterException("parameter must not be null");
        if (!present) return false;
        new Handler(Looper.getMainLooper()).post(() -> callback.onConnected(new SunmiPrinterService()));
        return true;
    }

    public void unBindService(Context context, InnerPrinterCallback callback) {
        if (callback != null) new Handler(Looper.getMainLooper()).post(callback::onDisconnected);
    }
}
