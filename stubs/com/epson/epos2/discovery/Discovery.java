// Stand-in for Epson ePOS2 (com.epson.epos2, a vendor SDK with native code, not served by any registry):
// the members this app calls.
package com.epson.epos2.discovery;

import android.content.Context;
import com.epson.epos2.Epos2Exception;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the printers that are reachable: those the console put on the network ("epson printer
 * <target> <name>", addDevice). Printer.connect reaches only these.
 */
public class Discovery {
    private static final Map<String, DeviceInfo> DEVICES = new ConcurrentHashMap<>();
    private static boolean running;

    /** Console hook: a printer is reachable at the target ("TCP:<ip>" or "BT:<address>"). */
    public static void addDevice(String target, String deviceName) {
        DEVICES.put(target, new DeviceInfo(target, deviceName));
    }

    public static DeviceInfo find(String target) {
        return DEVICES.get(target);
    }

    /**
     * Reports only printers known at this moment, on the caller's thread before returning; the SDK
     * keeps searching and calls back from its own thread.
     */
    public static synchronized void start(Context context, FilterOption filter, DiscoveryListener listener) throws Epos2Exception {
        if (context == null || filter == null || listener == null) throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        if (running) throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        running = true;
        for (DeviceInfo device : DEVICES.values()) listener.onDiscovery(device);
    }

    public static synchronized void stop() throws Epos2Exception {
        if (!running) throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        running = false;
    }
}
