/*
 * Callback for a cancelled transaction, with a flag telling whether it was remote.
 */
package com.melvavik.shared.domain.transaction

interface CancelTransactionObserver {
    fun onCancelTransaction(remote: Boolean)
}
