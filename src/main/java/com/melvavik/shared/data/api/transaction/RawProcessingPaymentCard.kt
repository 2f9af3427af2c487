/*
 * Holds the card expiry month and year as nullable, unparsed strings.
 */
package com.melvavik.shared.data.api.transaction

data class RawProcessingPaymentCard(
    val expiryMonth: String?,
    val expiryYear: String?
)
