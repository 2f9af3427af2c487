/*
 * Core transaction holding its payment type, signature and receipt info, all declared non-null.
 */
package com.melvavik.shared.data.api.transaction

import com.melvavik.ono.common.modules.transaction.models.OnoReceiptInfo

data class CoreTransaction(
    val paymentType: CorePaymentType,
    val signature: String,
    val receiptInfo: OnoReceiptInfo
)
