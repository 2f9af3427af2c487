/*
 * Reports a transaction state with its amount and tip, both in cents.
 */
package com.melvavik.shared.domain.sdk.event

import com.melvavik.ono.common.modules.transaction.enums.TransactionState

interface PaymentStateUpdateUseCase {
    operator fun invoke(state: TransactionState, amountInCents: Long, tipInCents: Int)
}
