/*
 * Holds one payment step's name with its amount, tip and optional extras.
 */
package com.melvavik.payments.sdk.data.result

data class PaymentStateUpdate(
    val step: String,
    val amountInCents: Long,
    val tipInCents: Int,
    val fallForwardResponseCode: String? = null,
    val metadata: Map<String, Any>? = null
)
