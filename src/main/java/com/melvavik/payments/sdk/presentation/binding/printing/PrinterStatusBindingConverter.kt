/*
 * Builds a PrinterStatusBinding whose status is the given printer status, replacing the NoDevice
 * default.
 */
package com.melvavik.payments.sdk.presentation.binding.printing

import com.melvavik.ono.common.modules.print.enums.OnoPrinterStatus

object PrinterStatusBindingConverter {

    fun fromData(printerStatus: OnoPrinterStatus) = PrinterStatusBinding().apply {
        status = printerStatus
    }
}
