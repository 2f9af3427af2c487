/*
 * Adds refund screens to receipt navigation and redeclares showSplash from Router with the same
 * signature.
 */
package com.melvavik.payments.sdk.presentation.router

interface RefundRouter : ReceiptRouter {
    fun showCompleteRefund()

    override fun showSplash()

    fun showRefund()
}
