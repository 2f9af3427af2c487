/*
 * Refunds one transaction by its id with an auth request, returning the RefundInfo.
 */
package com.melvavik.shared.data

import com.melvavik.shared.data.api.refund.RefundAuthRequest
import com.melvavik.shared.data.api.refund.RefundInfo

interface RefundRepository {
    fun refundTransaction(transactionId: String, request: RefundAuthRequest): RefundInfo
}
