/*
 * Reduces a printer-status result to a boolean plus an optional detail string for the given
 * callback.
 */
package com.melvavik.payments.sdk

import com.melvavik.ono.common.modules.print.enums.OnoPrinterStatus
import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.data.result.StatusResult
import timber.log.Timber

/**
 * Printer availability callback
 */
internal class PrinterAvailabilityCallback(
    private val callback: (Boolean, String?) -> Unit
) : (DataResult<OnoPrinterStatus>) -> Unit {

    override fun invoke(result: DataResult<OnoPrinterStatus>) {
        val status = result.result
        val data = result.data
        Timber.tag("YocoSDK> 2.4.4>").d("isPrinterAvailable - PrinterStatus: $status")
        // Only PrinterAvailable counts as available. Every other status reports false with the
        // status data rendered through toString, which yields "null" when the data is missing.
        if (status is StatusResult.PrinterAvailable) {
            callback(true, null)
        } else {
            callback(false, data.toString())
        }
    }
}
