package com.melvavik.payments.sdk.screens.receipt.views

/**
 * ReceiptTextInputView calls this after every edit with its email-or-phone validity.
 */
interface ReceiptTextInputViewListener {
    fun onTextChange(valid: Boolean)
}
