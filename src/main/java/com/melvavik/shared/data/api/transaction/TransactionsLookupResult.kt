/*
 * Holds the list of transactions that a transaction lookup returns.
 */
package com.melvavik.shared.data.api.transaction

data class TransactionsLookupResult(
    val transactions: List<Transaction>
)
