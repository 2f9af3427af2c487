/*
 * Both requests return nothing, so no result is available at the call.
 */
package com.melvavik.ono.common.modules.print

import com.melvavik.ono.common.models.OnoPrintRequest

/**
 * A printer that reports back with [OnoPrinterActions].
 */
interface OnoPrinterService {
    fun printReceipt(printRequest: OnoPrintRequest)
    fun checkPrinterStatus()
}
