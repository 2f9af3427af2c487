/*
 * Formats a transaction as its client UUID and state joined by an arrow, used as the joinToString
 * transform in lookup logging.
 */
package com.melvavik.payments.sdk

import com.melvavik.shared.data.api.transaction.Transaction

/**
 * Transaction description formatter
 */
internal object TransactionDescriber : (Transaction) -> CharSequence {

    override fun invoke(it: Transaction): CharSequence {
        return "${it.clientTransactionUUID} -> ${it.transactionState}"
    }
}
