/*
 * Wraps a print result in a fresh PrintBinding and leaves the error at its default.
 */
package com.melvavik.payments.sdk.presentation.binding.printing

import com.melvavik.ono.common.modules.print.models.OnoPrintResult

object PrintBindingConverter {

    fun fromData(printResult: OnoPrintResult) = PrintBinding().apply {
        result = printResult
    }
}
