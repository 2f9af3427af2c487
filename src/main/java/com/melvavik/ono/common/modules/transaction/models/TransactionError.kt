/*
 * Wraps an ErrorDetails with the transaction state it occurred in and an optional earlier
 * TransactionError, forming a chain; toMap flattens that chain recursively into nested maps, and
 * userDescription returns the details' text.
 */
package com.melvavik.ono.common.modules.transaction.models

import com.melvavik.ono.common.modules.transaction.enums.ATransactionState

data class TransactionError(
    val stateWhenOccurred: ATransactionState,
    val errorDetails: ErrorDetails,
    val previousTransactionError: TransactionError? = null
) {
    val errorName get() = errorDetails::class.qualifiedName
        // INFO: This drops package names, so
        // com.melvavik.ono.common.modules.transaction.models.TransactionError.Blah.Hello becomes
        // TransactionError.Blah.Hello
        ?.split(".")
        ?.filter { it[0].uppercaseChar() == it[0] }
        ?.joinToString(".")
        ?: "Unknown"

    /**
     * Map plus lets later entries win, so any of these three keys also returned by
     * errorDetails.toMap() is replaced by that value.
     */
    fun toMap(): Map<String, Any?> = mapOf(
        "errorName" to errorName,
        "stateWhenOccurred" to stateWhenOccurred.name,
        "previousTransactionError" to previousTransactionError?.toMap()
    ) + errorDetails.toMap()

    fun userDescription(): String = errorDetails.userDescription
}
