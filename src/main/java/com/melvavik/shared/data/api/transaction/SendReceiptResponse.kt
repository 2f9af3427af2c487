/*
 * Response to sending a receipt, extending BaseResponse with an optional payload that holds a sent
 * flag and a message.
 */
package com.melvavik.shared.data.api.transaction

import com.melvavik.shared.data.api.BaseResponse

class SendReceiptResponse(
    val data: ReceiptSentData?
) : BaseResponse() {

    data class ReceiptSentData(
        val receiptSent: Boolean,
        val message: String?
    )
}
