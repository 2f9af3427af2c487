package com.melvavik.payments.sdk.screens.receipt.views

import com.melvavik.payments.sdk.data.enums.ReceiptState

/**
 * This is the shared receipt row contract, and ReceiptPrintView returns null text and ignores
 * states.
 */
interface ReceiptView {

    fun getText(): String?

    fun setState(state: ReceiptState)
}
