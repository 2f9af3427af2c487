/*
 * Extends receipt navigation with one call that moves to the completed-transaction screen.
 */
package com.melvavik.payments.sdk.presentation.router

interface LastTransactionResultRouter : ReceiptRouter {
    fun showCompleteTransaction()
}
