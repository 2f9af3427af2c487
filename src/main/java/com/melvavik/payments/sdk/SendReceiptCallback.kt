package com.melvavik.payments.sdk

import com.melvavik.shared.data.api.transaction.SendReceiptResponse
import com.melvavik.shared.data.result.DataResult

/**
 * Callback to be fired when the send receipt operation is finished
 */
internal class SendReceiptCallback(
    private val completionHandler: (SendReceiptResponse?) -> Unit
) : (DataResult<SendReceiptResponse>) -> Unit {

    override fun invoke(result: DataResult<SendReceiptResponse>) {
        // The status is dropped, so the handler only sees whether a response object is present or
        // null.
        completionHandler(result.data)
    }
}
