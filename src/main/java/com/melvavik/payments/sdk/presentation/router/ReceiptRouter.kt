/*
 * Adds receipt navigation to the print contract, and showReceipt defaults to the non-error case
 * with no error binding.
 */
package com.melvavik.payments.sdk.presentation.router

import com.melvavik.payments.sdk.screens.error.data.ErrorBinding

interface ReceiptRouter : Router, PrintRouter {
    fun showReceipt(fromError: Boolean = false, error: ErrorBinding? = null)

    fun showReceiptProgress()
}
