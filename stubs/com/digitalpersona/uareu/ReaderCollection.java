// Stand-in for DigitalPersona U.are.U (com.digitalpersona.uareu, a vendor SDK with native code, not served
// by any registry): the members this app calls.
package com.digitalpersona.uareu;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The readers attached over USB (vendor 0x05BA), each kept as one Reader while it stays attached. */
public class ReaderCollection extends ArrayList<Reader> {
    private static final int VENDOR_ID = 0x05BA;
    private static final Map<String, Reader> ATTACHED = new ConcurrentHashMap<>();
    private final Context context;

    ReaderCollection(Context context) {
        this.context = context;
    }

    public void GetReaders() throws UareUException {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        Map<String, UsbDevice> devices = usbManager.getDeviceList();
        ATTACHED.keySet().retainAll(devices.keySet());
        clear();
        for (UsbDevice device : devices.values()) {
            if (device.getVendorId() != VENDOR_ID) continue;
            add(ATTACHED.computeIfAbsent(device.getDeviceName(), name -> new Reader(device)));
        }
    }
}
