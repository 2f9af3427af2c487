/*
 * Groups validation failures in transaction input. Each failure picks its user-facing message from
 * the rejected value and passes optional debugging info on to ErrorDetails.
 */
package com.melvavik.ono.common.modules.transaction.models

import com.melvavik.ono.common.models.Translatable
import com.melvavik.ono.common.utils.Messages

sealed class Invalid(userDescription: Translatable, debuggingInfo: Any?) : ErrorDetails(userDescription, debuggingInfo) {
    class Amount(val amountInCents: Long?, debuggingInfo: Any? = null) : Invalid(Messages.Error.invalidAmountValue(amountInCents), debuggingInfo)
    class Currency(val currency: String?, debuggingInfo: Any? = null) : Invalid(Messages.Error.invalidCurrencyProvided(currency), debuggingInfo)
    /**
     * The rejected id is kept as debugging info under the "clientId" key, even when it is null.
     */
    class ClientTransactionId(val clientTransactionUUID: String?) : Invalid(Messages.Error.INVALID_CLIENT_TRANSACTION_ID, mapOf("clientId" to clientTransactionUUID))
    class TransactionId : Invalid(Messages.Error.NO_SWITCH_TRANSACTION_ID, null)
}
