/*
 * Wrapper whose data field holds the transaction returned by a core transaction lookup.
 */
package com.melvavik.shared.data.api.transaction

data class CoreTransactionLookupResult(
    val data: CoreTransaction
)
