/*
 * Describes one transaction with a required amount, and most of its other details may be null.
 */
package com.melvavik.shared.data.api.transaction

import java.math.BigDecimal

data class Transaction (
    val amount: BigDecimal,
    val tipAmount: BigDecimal?,
    val clientTransactionUUID: String = "",
    val currency: String?,
    val paymentMethod: String?,
    val uuid: String?,
    val user: User?,
    val transactionState: String?,
    val paymentType: String?,
    val payworksTransaction: PayworksTransaction?
)
