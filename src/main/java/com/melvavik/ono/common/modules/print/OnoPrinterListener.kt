/*
 * Callbacks for the result of a print and for any change in printer status.
 */
package com.melvavik.ono.common.modules.print

import com.melvavik.ono.common.modules.print.enums.OnoPrinterStatus
import com.melvavik.ono.common.modules.print.models.OnoPrintResult

interface OnoPrinterListener {
    fun onPrintFinished(printResult: OnoPrintResult)
    fun onPrinterStatusChanged(printerStatus: OnoPrinterStatus)
}
