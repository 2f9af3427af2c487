/*
 * Watches USB attach, detach and permission-result broadcasts and passes those for devices
 * accepted by deviceFilter to the supplied callbacks. The receiver is registered in init, so it
 * listens from construction until the owner calls unregisterReceivers. requestPermission asks
 * UsbManager for access and has the answer delivered as a broadcast with actionUsbPermission. The
 * receiver then reports the device's current permission state through onCustomPermissionAction.
 */
package cloud.soltatix.util

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build

import cloud.soltatix.scan.usb.describe

import timber.log.Timber

class UsbHelper(
    private val tag: String,
    private val context: Context,
    private val actionUsbPermission: String,
    private val deviceFilter: (UsbDevice) -> Boolean,
    private val onCustomPermissionAction: (UsbDevice, Boolean) -> Unit,
    private val onDeviceAttached: (UsbDevice) -> Unit,
    private val onDeviceDetached: (UsbDevice) -> Unit,
) {

    private val usbManager: UsbManager =
        context.getSystemService(Context.USB_SERVICE) as UsbManager

    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts that carry no device are logged and ignored before any callback or filter
            // runs.
            if (!intent.hasExtra(UsbManager.EXTRA_DEVICE)) {
                Timber.tag(TAG).d("BroadcastReceiver::onReceive UNHANDLED USB_PERMISSION action='${intent.action}'")
                return
            }
            // Here this is the receiver object, so the lock makes its callbacks run one at a time.
            synchronized(this) {
                val device = intent.getUsbDevice()
                if (device != null) {
                    if (!deviceFilter(device)) return
                    Timber.tag(TAG).d("BroadcastReceiver::onReceive USB_PERMISSION action='${intent.action}', device=" + device.describe)

                    when (intent.action) {
                        actionUsbPermission -> {
                            // Permission is read back from UsbManager, not from the broadcast, so
                            // granted reflects the state at the moment of handling.
                            val granted = usbManager.hasPermission(device)
                            Timber.tag(TAG).d("permissionGranted: $granted")
                            onCustomPermissionAction(device, granted)
                        }

                        UsbManager.ACTION_USB_DEVICE_ATTACHED -> onDeviceAttached(device)

                        UsbManager.ACTION_USB_DEVICE_DETACHED -> onDeviceDetached(device)

                        else -> Timber.tag(TAG).w("Unknown action: '${intent.action}'")
                    }
                }
            }
        }
    }

    /**
     * Adds the instance hash code so logs from several helpers can be told apart, for example tag
     * "Scan" gives "Scan#1234".
     */
    private val TAG: String get() = "$tag#${this.hashCode()}"

    init {
        registerReceivers()
    }

    private fun registerReceivers() {
        val filter = IntentFilter().apply {
            addAction("permission")
            addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
            addAction(actionUsbPermission)
        }
        // From Android 13 a receiver for non-system broadcasts must state whether it is exported,
        // and RECEIVER_NOT_EXPORTED accepts only system broadcasts and this app's own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(usbReceiver, filter)
        }
    }

    fun unregisterReceivers() {
        context.unregisterReceiver(usbReceiver)
    }

    fun requestPermission(device: UsbDevice) {
        // The product id becomes the PendingIntent request code, so a second request for a device
        // with the same product id cancels the earlier one through FLAG_CANCEL_CURRENT.
        val id = device.productId
        val intent = Intent(actionUsbPermission)
        // The receiver ignores broadcasts without this device extra, so it must be set here.
        intent.putExtra(UsbManager.EXTRA_DEVICE, device)

        val permissionIntent = PendingIntent.getBroadcast(
            context,
            id,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        usbManager.requestPermission(device, permissionIntent)
    }

}
