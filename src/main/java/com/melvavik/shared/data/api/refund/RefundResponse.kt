/*
 * Extends BaseResponse with a data payload holding both the original and the refund transaction.
 */
package com.melvavik.shared.data.api.refund

import com.melvavik.shared.data.api.BaseResponse
import com.melvavik.shared.data.api.transaction.Transaction

data class RefundResponse(val data: RefundData) : BaseResponse() {
    data class RefundData(
        val originalTransaction: Transaction,
        val refundTransaction: Transaction
    )
}
