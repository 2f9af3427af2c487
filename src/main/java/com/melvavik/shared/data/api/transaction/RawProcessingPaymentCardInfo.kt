/*
 * Wraps the optional card expiry record that sits inside the card info.
 */
package com.melvavik.shared.data.api.transaction

data class RawProcessingPaymentCardInfo(
    val card: RawProcessingPaymentCard?
)
