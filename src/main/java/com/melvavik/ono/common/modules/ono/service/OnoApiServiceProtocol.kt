package com.melvavik.ono.common.modules.ono.service

import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.api.bodies.OnoChargeTransactionBody
import com.melvavik.ono.common.api.bodies.OnoFinalizationBody
import com.melvavik.ono.common.api.bodies.OnoLoginBody
import com.melvavik.ono.common.api.bodies.OnoRejectByClientIdBody
import com.melvavik.ono.common.api.bodies.OnoSignatureBody
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.transaction.enums.FinalizeState
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.modules.transaction.models.OnoTransactionLookupResult
import com.melvavik.ono.common.modules.transaction.models.Transaction
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.Dispatcher

/**
 * Protocol for the Ono API service; requests can be performed right away or after a delay.
 */
abstract class OnoApiServiceProtocol(dispatch: (Action) -> Unit) : Dispatcher(dispatch)
{
    /**
     * Give a tag to use for all logging related to a specified request number.
     */
    abstract fun tag(requestID: Int): String

    /**
     * base URL has been updated, contains the changed full url
     */
    abstract fun baseURLUpdated(baseUrl: String)

    /**
     * merchant identity was changed, will contain the "new" merchant id to use*/
    abstract fun merchantIdentityUpdated(id: String)

    /**clear out the stored identity*/
    abstract fun clearMerchant()

    /**secret was changed, will contain the "new" secret to use*/
    abstract fun merchantSecretUpdated(secret: SensitiveString)

    /**clear out the stored secret*/
    abstract fun clearMerchantSecret()

    /**
     * The clientTransactionId to use has been updated
     */
    abstract fun updateClientTransactionId(clientTransactionId: String?)

    /**
     * Check for updates for the given terminal*/
    abstract fun checkForUpdates(terminal: Terminal, requestID: Int)

    /**
     * Log the device in.
     */
    abstract fun deviceLogin(deviceLoginBody: OnoLoginBody)

    /**
     * Post transaction for refund
     */
    abstract fun refundTransaction(
        chargeTransactionBody: OnoChargeTransactionBody,
        bin: String?,
        requestID: Int,
        includeReceiptInfo: Boolean
    )

    /**
     * Finalize the transaction with the Ono service.
     */
    abstract fun finalizeTransaction(
        transactionId: String,
        transactionState: TransactionState,
        finalizeState: FinalizeState,
        finalizationBody: OnoFinalizationBody,
        timeoutSeconds: Int,
        requestID: Int
    )

    /**
     * Post transaction for authorization
     */
    abstract fun authorizeTransaction(
        chargeTransactionBody: OnoChargeTransactionBody,
        bin: String?,
        requestID: Int,
        includeReceiptInfo: Boolean
    )

    /**
     * Submit the signature for a transaction.
     */
    abstract fun submitTransactionSignature(
        transactionId: String,
        signatureBody: OnoSignatureBody,
        timeoutSeconds: Int,
        requestID: Int
    )

    /**
     * Retry an RKI request for the terminal.
     */
    abstract fun retryRkiServerRequest(terminal:Terminal, rkiRequestMap: SensitiveMap, requestID: Int, attempt: Int)

    /**
     * Post an RKI request for the terminal.
     */
    abstract fun postRkiRequest(terminal: Terminal, rkiRequestMap:SensitiveMap, requestID: Int, attempt: Int)

    /**
     * Look a transaction up after it was pending, with multiple attempts if needed.
     */
    abstract fun lookupTransactionAfterPending(
        clientTransactionId: String,
        attempt: Int,
        requestID: Int,
        includeReceiptInfo: Boolean
    )

    /**
     * Look an Ono transaction up via the client transaction id.
     */
    abstract fun lookupTransactionByClientId(
        clientTransactionId: String, onoAuthToken :SensitiveString?,
        onComplete: (OnoTransactionLookupResult) -> Unit,
        onError: (ErrorDetails) -> Unit,
        includeReceiptInfo : Boolean,
        requestID: Int
    )

    /**
     * Retry authorization of a transaction
     */
    abstract fun retryTransactionAuthorization(clientTransactionId: String,attempt: Int,requestID: Int,includeReceiptInfo : Boolean,timeoutSeconds : Int)

    /**
     * Silently void a transaction
     */
    abstract fun silentVoidTransaction(transaction: Transaction,attempt:Int)

    /**
     * Delayed counterparts of the silent void calls; attempt is carried through so each retry
     * knows how many came before it.
     */
    abstract fun delaySilentVoidByClientIDCall(clientTransactionId: String, voidBody: OnoRejectByClientIdBody,attempt:Int)
    abstract fun delaySilentVoidCall(transaction: Transaction,attempt:Int)

    /**
     * Voids by client transaction id alone, for cases where no Transaction object is at hand;
     * voidBody is sent as given.
     */
    abstract fun silentVoidTransactionByClientId(clientTransactionId: String, voidBody: OnoRejectByClientIdBody,attempt:Int)

    /**
     * Runs timeoutFunction right away, or after delayMillis when that is positive.
     */
    open fun maybeDelayed(requestID: Int, delayMillis: Long, timeoutFunction: () -> Unit)
    {
        // Zero and negative delays both run timeoutFunction at once, on the caller's thread, so
        // callers can pass a computed delay without clamping it first.
        if (delayMillis <= 0)
        {
            timeoutFunction()
        }
        else
        {
            // Only the delayed path logs; immediate runs leave no trace here.
            Logger.d(tag(requestID), "Delaying request no: $requestID by $delayMillis ms")
            // timeoutFunction runs from the timer callback after this method has returned, so
            // callers must not expect its effects to be visible on return.
            OnoSDK.timerFactory().startTimer(delayMillis) { timeoutFunction() }
        }
    }
}
