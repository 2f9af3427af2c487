/*
 * Carries one payment state change: the transaction state, amount and tip in cents, and optional
 * metadata.
 */
package com.melvavik.ono.common.modules.transaction.models

import com.melvavik.ono.common.modules.transaction.enums.TransactionState

data class PaymentStateUpdate(
    val state: TransactionState,
    val amountInCents: Long,
    val tipInCents: Int,
    /**
     * Optional metadata attached to the update
     */
    val metadata: Map<String, Any>? = null
)
