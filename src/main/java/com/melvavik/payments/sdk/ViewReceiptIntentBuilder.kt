package com.melvavik.payments.sdk

import android.content.Intent

/**
 * Intent builder for view immediately receipt operation
 */
internal class ViewReceiptIntentBuilder(private val receiptData: String) : (Intent) -> Unit {

    override fun invoke(intent: Intent) {
        // The receiving screen must read the html from the "html_receipt" extra key.
        intent.putExtra("html_receipt", receiptData)
    }
}
