/*
 * Wraps the scanner service of the device's built-in reader. init binds to that service through
 * its AIDL interface and registers a broadcast receiver, and decoded barcodes arrive as broadcasts
 * that become Barcode objects passed to the callback given to init. The service reference is
 * filled in asynchronously by the connection callbacks, so scan does nothing until binding
 * completes. deinit stops scanning, unbinds and unregisters the receiver, and it must follow init
 * because both are set up there.
 */
package cloud.soltatix.scan.builtin

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import cloud.soltatix.scan.usb.Barcode
import com.sunmi.scanner.IScanInterface

class SunmiBuiltinScanner {

    private var service: IScanInterface? = null
    private var context: Context? = null
    /**
     * Assigned in init before the receiver is registered, so every delivered broadcast finds it
     * set.
     */
    private lateinit var onBarcodeReceived: (barcode: Barcode) -> Unit

    private val connService: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, iBinder: IBinder) {
            service = IScanInterface.Stub.asInterface(iBinder)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            service = null
        }
    }

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (ACTION_DATA_CODE_RECEIVED == intent.action) {
                // Broadcasts without a data string extra are dropped; the resulting Barcode gets
                // an empty symbology from barcodeFromString.
                val barcodeStr = intent.getStringExtra(DATA) ?: return
                onBarcodeReceived(Barcode.barcodeFromString(barcodeStr))
            }
        }
    }

    fun init(context: Context, onBarcodeReceived: (barcode: Barcode) -> Unit) {
        this.context = context
        this.onBarcodeReceived = onBarcodeReceived

        connectService(context)
        registerReceiver(context)
    }

    fun deinit(context: Context) {
        stop()
        disconnectService(context)
        unregisterReceiver(context)
    }

    @Throws(RemoteException::class)
    fun scan() {
        service?.scan()
    }

    private fun stop() {
        service?.stop()
    }

    private fun connectService(context: Context) {
        // Binding is skipped when a service is already connected.
        if (service != null)
            return

        val intent = Intent()
        intent.setPackage(SERVICE__PACKAGE)
        intent.action = SERVICE__ACTION
        // The service is started as well as bound; bindService only reports whether the bind
        // request was accepted, and that result is just logged.
        context.startService(intent)
        val result = context.bindService(intent, connService, Context.BIND_AUTO_CREATE)
        Log.d(TAG, "bindService result: $result")
    }

    private fun disconnectService(context: Context) {
        if (service == null)
            return

        context.unbindService(connService)
        // Cleared at once, because Android does not call onServiceDisconnected for an explicit
        // unbind.
        service = null
    }

    private fun registerReceiver(context: Context) {
        val filter = IntentFilter()
        filter.addAction(ACTION_DATA_CODE_RECEIVED)
        context.registerReceiver(receiver, filter)
    }

    private fun unregisterReceiver(context: Context) {
        context.unregisterReceiver(receiver)
    }

    companion object {
        private const val TAG = "SunmiScanner"

        private const val SERVICE__PACKAGE = "com.sunmi.scanner"
        private const val SERVICE__ACTION = "com.sunmi.scanner.IScanInterface"

        private const val ACTION_DATA_CODE_RECEIVED = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED"
        private const val DATA = "data"
    }
}
