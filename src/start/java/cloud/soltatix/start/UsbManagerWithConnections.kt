/*
 * Keeps the last connection that the shadowed openDevice returns for each device, in a map keyed
 * by device name that lives in the process, so code outside the shadow can find that connection
 * and act for the device. Opening a device again under the same name replaces its earlier entry.
 */
package cloud.soltatix.start

import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowUsbManager
import java.util.concurrent.ConcurrentHashMap

/**
 * Robolectric's UsbManager, keeping the last connection opened to each device (by device name), so
 * that the console and the tests can play the device's side of it (a scanner sending a barcode).
 */
@Implements(UsbManager::class)
class UsbManagerWithConnections : ShadowUsbManager() {
    @Implementation
    public override fun openDevice(device: UsbDevice): UsbDeviceConnection =
        super.openDevice(device).also { connections[device.deviceName] = it }

    companion object {
        /**
         * One map serves every shadow instance and every thread, so it is a concurrent map;
         * nothing in this class removes entries.
         */
        val connections = ConcurrentHashMap<String, UsbDeviceConnection>()
    }
}
