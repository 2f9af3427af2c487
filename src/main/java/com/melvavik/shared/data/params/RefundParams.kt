/*
 * Pairs a transaction id with the refund request sent for it.
 */
package com.melvavik.shared.data.params

import com.melvavik.shared.data.api.refund.RefundAuthRequest
import java.io.Serializable

data class RefundParams(
    val transactionId: String,
    val request: RefundAuthRequest
) : Serializable
