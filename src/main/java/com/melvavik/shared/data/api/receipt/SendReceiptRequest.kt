/*
 * Groups a receipt's type, destination, transaction id and payment result map.
 */
package com.melvavik.shared.data.api.receipt

data class SendReceiptRequest(
    val type: String,
    val destination: String,
    val transactionId: String,
    val paymentResultMap: Map<String, Any>
)
