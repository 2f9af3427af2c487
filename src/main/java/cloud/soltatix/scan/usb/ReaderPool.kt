/*
 * Runs one background USB read loop per call and tracks them so that all of them can be stopped
 * together. Each loop gets its own IO coroutine scope and a ReaderWrapper in the shared list. It
 * turns each read into a Barcode for the callback and removes itself from the list when it ends.
 * close() cancels every listed scope under the same lock.
 */
package cloud.soltatix.scan.usb

import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

class ReaderPool {
    // Only modified while holding this pool's lock.
    private var readers = mutableListOf<ReaderWrapper>()

    /**
     * Returns at once, and each call creates a separate scope, so cancelling one reader leaves the
     * others running.
     */
    fun readAllInBackground(
        onBarcodeReceived: (barcode: Barcode) -> Unit,
        usbEndpoint: UsbEndpoint,
        conn: UsbDeviceConnection,
        close: () -> Unit,
        onError: (e: Exception) -> Unit,
    ) {
        val scope = CoroutineScope(Dispatchers.IO)
        val reader = ReaderWrapper(BarcodeReader(), scope, close)

        scope.launch {
            synchronized(this@ReaderPool) { readers.add(reader) }

            try {
                // Reads data in a loop until the read request
                // returns false, the coroutine is cancelled,
                // or an exception is thrown.
                var result: Boolean
                do {
                    result = conn.queueRequestReadAndWait(usbEndpoint) {
                        val barcode = Barcode.barcodeFromBytes(it, 0, it.size)
                        onBarcodeReceived(barcode)
                    }
                } while (isActive && result)
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
                onError(e)
            } finally {
                // close and remove this reader
                // whenever the loop terminates for any reason
                close()
                synchronized(this@ReaderPool) { readers.remove(reader) }
            }
        }
    }

    @Synchronized
    fun close() {
        readers.forEach {
            try {
                it.scope.apply {
                    // Cancelling makes isActive false, so the loop exits at its next check; an
                    // exception from one reader is only logged, so the rest still close.
                    cancel()
                }
                it.close()
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
            }
        }
        readers.clear()
    }

    companion object {
        const val TAG = "MUNCH_SCAN_READER_POOL"
    }
}
