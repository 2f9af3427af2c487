/*
 * Outer level of the nested path paymentInfo, cardInfo and card leading down to the card expiry
 * fields.
 */
package com.melvavik.shared.data.api.transaction

data class RawProcessingInfo(
    val paymentInfo: RawProcessingPaymentInfo?
)
