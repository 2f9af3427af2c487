/*
 * Declares printing navigation: a check for whether the print screen is showing, plus calls that
 * show printing or a print error.
 */
package com.melvavik.payments.sdk.presentation.router

import com.melvavik.payments.sdk.screens.error.data.ErrorBinding

interface PrintRouter : Router {
    fun isInPrintScreen(): Boolean
    fun showPrint()
    fun showPrintError(error: ErrorBinding)
}
