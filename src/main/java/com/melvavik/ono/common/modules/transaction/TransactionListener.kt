/*
 * Callbacks an SDK client implements to follow a transaction: progress, required cardholder input,
 * completion, failures and card-removal events.
 */
package com.melvavik.ono.common.modules.transaction

import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.modules.transaction.models.Transaction

interface TransactionListener {
    fun transactionUpdated(transaction: Transaction?)
    /**
     * Transaction and application list are both nullable here, unlike the non-null transaction in
     * the other callbacks.
     */
    fun transactionRequiresEMVSelection(
        transaction: Transaction?,
        emvApplicationsList: List<String>?,
    )

    fun transactionCompleted(transaction: Transaction)
    fun transactionWaitingForRetryOrReject(transaction: Transaction, message: String)
    fun startTransactionFailed(errorDetails: ErrorDetails)
    fun transactionRequiresSignature(transaction: Transaction)
    fun cardRemoved()
    fun removeCard()
    fun transactionCancelFailed()
    fun transactionWillReverseOrRefundedPrompt(message: String)
}
