/*
 * Relays transaction events from the SDK to one optional external TransactionListener, logging
 * each event and posting delivery through dispatchOnMain. The handler is itself a
 * TransactionListener, so callers invoke it like the outer listener and it forwards the same call.
 * Transaction arguments are passed through sanitizeTransaction before they reach the listener. Two
 * store subscriptions feed it: one for transaction updates and one whose client transaction id is
 * handed to the logger.
 */
package com.melvavik.ono.common.modules.transaction

import com.melvavik.ono.common.dispatchOnMain
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.modules.transaction.models.Transaction
import com.melvavik.ono.common.store.StoreListener

class TransactionListenerHandler: TransactionListener {
    val TAG = "OnoSDK> Transaction> Listener>"

    /**
     * Target of every relayed callback. While it is null, events are still logged but dropped. It
     * is read inside each dispatched block, so the listener set at delivery time is the one
     * called.
     */
    var listener: TransactionListener? = null

    // Store subscriptions: one for transaction changes, one for the client transaction id
    val storeListeners = listOf(
            StoreListener(selector = { it.transactionOrError } ,updated = { transactionUpdated(it as Transaction?) }),
            StoreListener(selector = { TransactionStateMachine.getTransaction(it)?.clientTransactionId } ,updated = { transactionIdUpdated(it as String?) })
    )
    /**
     * Called from the first entry in storeListeners as well as directly. A null transaction is
     * forwarded as null rather than skipped.
     */
    override fun transactionUpdated(transaction: Transaction?) {
        Logger.d(TAG, "transactionUpdated : ${transaction?.clientTransactionId}")

        // Logging runs on the caller's thread, and only delivery to the listener is moved to the
        // main thread.
        dispatchOnMain {
            listener?.transactionUpdated(transaction?.sanitizeTransaction())
        }
    }

    override fun transactionCompleted(transaction: Transaction) {
        Logger.d(TAG, "transactionCompleted : ${transaction.clientTransactionId}")

        dispatchOnMain {
            listener?.transactionCompleted(transaction.sanitizeTransaction())
        }
    }
    override fun transactionRequiresSignature(transaction: Transaction) {
        Logger.d(TAG, "transactionRequiresSignature : ${transaction.clientTransactionId}")

        dispatchOnMain {
            listener?.transactionRequiresSignature(transaction.sanitizeTransaction())
        }
    }

    override fun transactionWaitingForRetryOrReject(transaction: Transaction, message: String) {
        Logger.d(TAG, "transactionWaitingForRetryOrReject : ${transaction.clientTransactionId}")

        dispatchOnMain {
            listener?.transactionWaitingForRetryOrReject(transaction.sanitizeTransaction(), message)
        }
    }

    /**
     * Only a message is carried here, so there is no transaction to sanitize.
     */
    override fun transactionWillReverseOrRefundedPrompt(message: String) {
        Logger.d(TAG, "transactionWillBeReverseOrRefundedPrompt : $message")

        dispatchOnMain {
            listener?.transactionWillReverseOrRefundedPrompt(message)
        }
    }

    override fun removeCard() {
        Logger.d(TAG, "removeCard")

        dispatchOnMain {
            listener?.removeCard()
        }
    }

    override fun cardRemoved() {
        Logger.d(TAG, "cardRemoved")

        dispatchOnMain {
            listener?.cardRemoved()
        }
    }

    override fun transactionCancelFailed() {
        Logger.d(TAG, "transactionCancelFailed")

        dispatchOnMain {
            listener?.transactionCancelFailed()
        }
    }

    /**
     * Both arguments may be null and are forwarded as they are. The options list is passed through
     * unchanged.
     */
    override fun transactionRequiresEMVSelection(transaction: Transaction?, emvApplicationsList: List<String>?) {
        Logger.d(TAG, "transactionRequiresEMVSelection : emvOptions - $emvApplicationsList")

        dispatchOnMain {
            listener?.transactionRequiresEMVSelection(transaction?.sanitizeTransaction(), emvApplicationsList)
        }
    }

    override fun startTransactionFailed(errorDetails: ErrorDetails) {
        Logger.d(TAG, "startTransactionFailed : ${errorDetails.userDescription}")

        dispatchOnMain {
            listener?.startTransactionFailed(errorDetails)
        }
    }

    /**
     * Target of the second store subscription. A null id leaves the logger's client bill
     * identifier at its previous value instead of clearing it.
     */
    private fun transactionIdUpdated(transactionId: String?) {
        Logger.d(TAG, "transactionIdUpdated : $transactionId")

        transactionId?.let {
            Logger.setClientBillIdentifier(it)
        }
    }
}
