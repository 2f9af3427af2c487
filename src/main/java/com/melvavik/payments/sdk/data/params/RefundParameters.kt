package com.melvavik.payments.sdk.data.params

import com.melvavik.payments.sdk.data.YocoStaff
import com.melvavik.payments.sdk.data.delegates.ReceiptDelegate
import com.melvavik.payments.sdk.data.result.PaymentResult

/**
 * Parameters for a refund.
 */
data class RefundParameters(
    val amountInCents: Long? = null,
    val staffMember: YocoStaff,
    val receiptDelegate: ReceiptDelegate? = null,
    val userInfo: Map<String,Any>?,
    val refundCompleteNotifier:((Int, PaymentResult) -> Unit)?
)
