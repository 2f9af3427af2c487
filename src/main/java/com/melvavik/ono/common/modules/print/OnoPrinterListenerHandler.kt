/*
 * Forwards printer events from the store to one optional OnoPrinterListener. Two store listeners
 * each read one field of the printer state machine's current state: the print result or the
 * printer status. Each passes that value to this class's own listener methods, which log the call
 * and relay it.
 */
package com.melvavik.ono.common.modules.print

import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.modules.print.enums.OnoPrinterStatus
import com.melvavik.ono.common.modules.print.models.OnoPrintResult
import com.melvavik.ono.common.store.StoreListener

class OnoPrinterListenerHandler: OnoPrinterListener {

    val TAG = OnoSDK.loggingTag("printing", "OnoPrinterListenerHandler")

    /**
     * While this is null, events are still logged but go nowhere.
     */
    var listener: OnoPrinterListener? = null

    /**
     * The ?.let skips a null print result, so onPrintFinished only receives a set result;
     * printerStatus is non-null in PrinterStateData, so its cast holds.
     */
    val storeListeners = listOf<StoreListener>(
        StoreListener(
            { OnoPrinterStateMachine.getCurrentState(it).printResult }
        ) { printResult ->
            (printResult as OnoPrintResult?)?.let { onPrintFinished(it) }
        },
        StoreListener(
            { OnoPrinterStateMachine.getCurrentState(it).printerStatus }
        ) { printerStatus ->
            onPrinterStatusChanged(printerStatus as OnoPrinterStatus)
        },
    )

    override fun onPrintFinished(printResult: OnoPrintResult) {
        Logger.i(TAG, "onPrintFinished($printResult)")
        listener?.onPrintFinished(printResult)
    }

    override fun onPrinterStatusChanged(printerStatus: OnoPrinterStatus) {
        Logger.i(TAG, "onPrinterStatusChanged($printerStatus)")
        listener?.onPrinterStatusChanged(printerStatus)
    }

}
