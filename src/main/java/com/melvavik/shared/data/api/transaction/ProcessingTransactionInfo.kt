/*
 * Carries a transaction's time and state code as nullable, unparsed strings.
 */
package com.melvavik.shared.data.api.transaction

data class ProcessingTransactionInfo (
    val transactionTime: String?,
    val stateCode: String?
)
