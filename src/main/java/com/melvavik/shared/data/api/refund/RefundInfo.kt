/*
 * Describes one refund: amount in cents, client transaction UUID, currency and payment method are
 * required, while tip, uuid, user, state and payment type are nullable.
 */
package com.melvavik.shared.data.api.refund

import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.enums.PaymentType
import com.melvavik.shared.data.api.transaction.User
import java.math.BigDecimal

/**
 * paymentMethod uses the PaymentType enum, whereas paymentType is a separate nullable String.
 */
data class RefundInfo(
    val amountInCents: Long,
    val clientTransactionUUID: String,
    val currency: OnoCurrency,
    val paymentMethod: PaymentType,
    val tipAmount: BigDecimal?,
    val uuid: String?,
    val user: User?,
    val transactionState: String?,
    val paymentType: String?,
)
