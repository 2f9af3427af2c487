/*
 * Describes one receipt print request by its ids, transaction type, receipt type, optional
 * signature and metadata.
 */
package com.melvavik.shared.data.params

import android.graphics.Bitmap
import com.melvavik.ono.common.models.OnoMerchantInfo
import com.melvavik.ono.common.modules.print.enums.OnoReceiptType
import com.melvavik.ono.common.modules.transaction.enums.TransactionType
import com.melvavik.ono.common.modules.transaction.models.OnoReceiptInfo

/**
 * Not Serializable, unlike the other parameter classes; duplicate defaults to true, and merchant
 * info, receipt info, signature and metadata may be null.
 */
data class PrintParams(
    val printRequestId: String,
    val clientTransactionId: String,
    val merchantInfo: OnoMerchantInfo?,
    val receiptInfo: OnoReceiptInfo?,
    val transactionType: TransactionType,
    val receiptType: OnoReceiptType,
    val signature: Bitmap?,
    val metadata: Map<String, String>?,
    val duplicate: Boolean = true
)
