/*
 * Adapts an HTML receipt fetch result into the two-argument completion handler, which receives
 * either the receipt HTML or a localized error message, with the other argument null.
 */
package com.melvavik.payments.sdk

import android.content.Context
import com.melvavik.shared.data.api.transaction.HtmlReceiptResponse
import com.melvavik.shared.data.result.DataResult

/**
 * Callback to be fired when the HTML receipt fetch is finished
 */
internal class FetchHtmlReceiptCallback(
    private val completionHandler: (html: String?, error: String?) -> Unit,
    private val context: Context
) : (DataResult<HtmlReceiptResponse>) -> Unit {

    override fun invoke(result: DataResult<HtmlReceiptResponse>) {
        // The elvis fallback runs only when result.data is null, because the let block returns
        // Unit; a present response is passed on even if its receipt is null.
        result.data?.let { completionHandler(it.data.receipt, null) } ?: completionHandler(null, context.getString(R.string.paymentsSdk_fetch_receipt_failed))
    }
}
