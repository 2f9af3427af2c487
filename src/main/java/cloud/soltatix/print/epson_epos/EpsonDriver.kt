/*
 * Runs one Epson ePOS2 printer connection as a session. withPrinter builds a Printer for the given
 * series, stores it under a random UUID in the session map, wires its listeners, calls
 * onInitialized, connects to the target and then calls onConnected, where the caller queues and
 * sends commands. When the printer reports that a job was received, onFinished gets the session
 * and status on an IO coroutine, the printer is disconnected there, and the session leaves the
 * map. Connection and command failures come back to the caller as thrown exceptions.
 */
package cloud.soltatix.print.epson_epos

import android.content.Context
import com.epson.epos2.Epos2Exception
import com.epson.epos2.printer.Printer
import com.epson.epos2.printer.PrinterStatusInfo
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class EpsonDriver {

    /** Active print sessions, keyed by session id */
    private val map = mutableMapOf<String, PrintSession>()

    fun withPrinter(
            series: Int,
            target: String,
            context: Context,
            onInitialized: ((Printer) -> Unit)? = null,
            onConnected: ((Printer) -> Unit)? = null,
            onEvent: (event: String, message: String) -> Unit,
            onFinished: (session: PrintSession, status: PrinterStatusInfo) -> Unit,
            onError: (session: PrintSession, error: Exception) -> Unit) {

        try {

            val printer = Printer(series, Printer.MODEL_ANK, context)
            val uuid = UUID.randomUUID().toString()

            val session = PrintSession(uuid, printer)
            map[uuid] = session

            // Fires when the printer answers a sent job; the listener clears itself, so later
            // receive events are not handled for this session.
            printer.setReceiveEventListener { p, code, status, data ->
                Timber.tag(TAG).i("setReceiveEventListener callback: %d", code)

                onEvent("RECEIVE", "${code}, $data")

                // Remove listeners
                p.setReceiveEventListener(null)

                CoroutineScope(Dispatchers.IO).launch {
                    onFinished(session, status)
                    try {
                        p.disconnect()
                    } catch (e: Epos2Exception) {
                        Timber.tag(TAG).e(e)
                    } catch (e: Exception) {
                        Timber.tag(TAG).e(e)
                    } catch (e: Error) {
                        Timber.tag(TAG).e(e)
                    }
                }
                // This runs right after the coroutine is launched, so the session leaves the map
                // without waiting for onFinished or the disconnect.
                map.remove(uuid)
            }

            printer.setStatusChangeEventListener { _, status ->
               onEvent("STATUS_CHANGE", status.toString())
            }

            printer.setConnectionEventListener { p, status ->
                onEvent("CONNECTION", status.toString())
            }

            onInitialized?.let { onInitialized(printer) }

            try {
                printer.connect(target, Printer.PARAM_DEFAULT)
            } catch (e: Epos2Exception) {
                Timber.tag(TAG).e(e)

                // Throw this, because we are handling it underneath
                printer.clearCommandBuffer()
                throw e
            }

            // onConnected runs only after a successful connect; an Epos2Exception from it clears
            // the buffer and drops the connection before it is rethrown to the outer catch.
            onConnected?.run {
                try {
                    onConnected(printer)
                } catch (e: Epos2Exception) {
                    printer.clearCommandBuffer()

                    try {
                        printer.disconnect()
                    } catch (e: Epos2Exception) {
                        Timber.tag(TAG).e(e, "whilst disconnecting printer")
                    }

                    throw e
                }
            }


        } catch (e: Epos2Exception) {
            Timber.tag(TAG).e(e)

            // Turns the ePOS2 error status into a readable message: ERR_TIMEOUT gives "Timeout
            // occurred whilst printing", and any unlisted status gives "Epson ePOS error: #"
            // followed by the number, with the original kept as the cause.
            val msg = when (e.errorStatus){
                Epos2Exception.ERR_PARAM -> "Printer parameter error"
                Epos2Exception.ERR_CONNECT -> "Error whilst connecting to printer"
                Epos2Exception.ERR_TIMEOUT -> "Timeout occurred whilst printing"
                else -> "Epson ePOS error: #${e.errorStatus}"
            }
            throw Exception(msg, e)
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
            throw e
        } catch (e: Error) {
            Timber.tag(TAG).e(e)
            throw e
        }
    }

    companion object {
        private const val TAG = "EpsonDriver"
    }
}
