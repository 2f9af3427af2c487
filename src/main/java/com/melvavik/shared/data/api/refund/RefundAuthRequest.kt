/*
 * Refund credentials, plus an optional amount in cents defaulting to null.
 */
package com.melvavik.shared.data.api.refund

data class RefundAuthRequest(val email: String, val password: String, val amountInCents: Long? = null)
