/*
 * Models a print request in two forms: one carries full receipt content, the other names only a
 * transaction. Each subclass passes its values to the open base constructor, so code holding the
 * base type reads null for any field that form does not supply.
 */
package com.melvavik.ono.common.models

import com.melvavik.ono.common.modules.print.enums.OnoReceiptType
import com.melvavik.ono.common.modules.transaction.enums.TransactionType
import com.melvavik.ono.common.modules.transaction.models.OnoReceiptInfo

/**
 * The duplicate flag defaults to true here and in both subclasses.
 */
open class OnoPrintRequest(
    open val id: String,
    open val transactionId: String?,
    open val merchantInfo: OnoMerchantInfo?,
    open val receiptInfo: OnoReceiptInfo?,
    open val transactionType: TransactionType?,
    open val receiptType: OnoReceiptType?,
    open val signature: ByteArray?,
    open val metadata: Map<String, String>?,
    open val duplicate: Boolean = true
) {
    /**
     * Requires non-null merchant, receipt and type data, and always sets transactionId to null in
     * the base.
     */
    data class FromReceipt(
        override val id: String,
        override val merchantInfo: OnoMerchantInfo,
        override val receiptInfo: OnoReceiptInfo,
        override val transactionType: TransactionType,
        override val receiptType: OnoReceiptType,
        override val signature: ByteArray?,
        override val metadata: Map<String, String>?,
        override val duplicate: Boolean = true
    ) : OnoPrintRequest(
        id = id,
        transactionId = null,
        merchantInfo = merchantInfo,
        receiptInfo = receiptInfo,
        transactionType = transactionType,
        receiptType = receiptType,
        signature = signature,
        metadata = metadata,
        duplicate = duplicate
    )

    /**
     * Supplies only the transaction id, and every receipt-related field in the base is null.
     */
    data class FromTransactionId(
        override val id: String,
        override val transactionId: String,
        override val duplicate: Boolean = true
    ) : OnoPrintRequest(
        id = id,
        transactionId = transactionId,
        merchantInfo = null,
        receiptInfo = null,
        transactionType = null,
        receiptType = null,
        signature = null,
        metadata = null,
        duplicate = duplicate
    )
}
