package com.melvavik.ono.common.modules.ono.service

import com.melvavik.ono.common.api.bodies.OnoChargeTransactionBody
import com.melvavik.ono.common.api.bodies.OnoFinalizationBody
import com.melvavik.ono.common.api.bodies.OnoLoginBody
import com.melvavik.ono.common.api.bodies.OnoRejectByClientIdBody
import com.melvavik.ono.common.api.bodies.OnoSignatureBody
import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.models.TransactionInitiator
import com.melvavik.ono.common.models.unaryMinus
import com.melvavik.ono.common.modules.ono.OnoActions
import com.melvavik.ono.common.modules.ono.OnoCommands
import com.melvavik.ono.common.modules.terminal.TerminalActions
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.ono.common.modules.terminal.models.AvailableUpdate
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.timing.ActivityTimelineActions
import com.melvavik.ono.common.modules.timing.enums.ActivityTaskName
import com.melvavik.ono.common.modules.transaction.ChargeResult
import com.melvavik.ono.common.modules.transaction.OnoMagicValues
import com.melvavik.ono.common.modules.transaction.TransactionCommands
import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.modules.transaction.enums.FinalizeState
import com.melvavik.ono.common.modules.transaction.enums.IsoResponseCode
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.enums.PresentationMode
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.modules.transaction.enums.TransactionType
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.modules.transaction.models.FinalizationData
import com.melvavik.ono.common.modules.transaction.models.Http
import com.melvavik.ono.common.modules.transaction.models.OnoTransactionLookupResult
import com.melvavik.ono.common.modules.transaction.models.OnoTransactionResult
import com.melvavik.ono.common.modules.transaction.models.Signature
import com.melvavik.ono.common.modules.transaction.models.Transaction
import com.melvavik.ono.common.modules.transaction.models.Unclassified
import com.melvavik.ono.common.store.Action

/**
 * Each override either records a value, does nothing, or turns the current flag settings into one
 * or more dispatched actions, so a test controls the outcome by setting fields before triggering
 * the call.
 */
class MockOnoApiService(
    dispatch: (Action) -> Unit
): OnoApiServiceProtocol(dispatch) {
    // HTTP status of a failed authorization retry.
    var httpStatusCode = 500

    // External things to set
    var baseUrl: String? = null
        private set
    var merchantIdentity: String? = null
        private set
    /**
     * Starts non-null so a merchant secret exists before any update; clearMerchant and
     * clearMerchantSecret set it to null, and merchantSecretUpdated replaces it.
     */
    var merchantSecret: SensitiveString? = SensitiveString("foo")
        private set
    /**
     * Written only by updateClientTransactionId; the authorization and refund paths use the id
     * carried in the request body instead.
     */
    var clientTransactionId: String? = null
        private set
    /**
     * When non-null, authorizeTransaction and refundTransaction stop here and dispatch
     * GetLastResponseByClientId with this error's details, before the decline and pending flags
     * are looked at.
     */
    var authorizationSeverOrNetworkError: MockNetworkOrServerError? = null
    /**
     * Sent as the status of FinalizationFailed, and only while failFinalizeCalls is true.
     */
    var finalizeResponseCode = 500
    var failFinalizeCalls = false
    var failFinalizeCallsTimeout = false
    /**
     * Sent as the status of SubmitSignatureFailed, and only while failSignatureSubmission is true.
     */
    var signatureSubmissionResponseCode = 500
    var failSignatureSubmission = false
    /**
     * Copied into signatureRequired of the card info by successfulAuthorizationAction; it changes
     * nothing when the fixture has no paymentInfo or cardInfo.
     */
    var requireSignature = false
    /**
     * checkForUpdates dispatches this list unchanged, an empty list included, unless
     * failCheckForUpdates is set.
     */
    var availableUpdates: List<AvailableUpdate> = listOf()
    var failCheckForUpdates = false

    /**
     * Outranks the pending and success branches of authorizeTransaction and refundTransaction, but
     * not authorizationSeverOrNetworkError.
     */
    var declineAuthorization = false

    // Leaves the AP out of the card info of authorization responses
    var authResponseExcludeAPRC = false

    // Reject set calls
    var failNextXRejectCalls = 0
    /**
     * While failNextXRejectCalls is above zero, both silent void methods report this status, which
     * may be null, instead of 200. Only the two delay methods decrement the counter. With the
     * counter set to 1, the first void reports this code, delaySilentVoidCall drops the counter to
     * 0 and re-issues the command with attempt + 1, and the next void reports 200.
     */
    var failRejectResponseCode: Int? = null

    // RKI
    var rkiResponseData: SensitiveMap? = null

    // RKI failure
    var retryNextXRkiServerRequestCalls = 0

    var isChip = false
    /**
     * When true, finalizeTransaction queues FinalizationTimeoutReached and then still sends the
     * success or failure response after it.
     */
    var timeoutError = false

    /**
     * Checked last in authorizeTransaction: when no earlier branch fired, nothing is dispatched
     * after TaskBegan, so the request never gets a response.
     */
    var noAuthResponse = false

    /**
     * Backing value for limitedLifeAuthorizationResponseCode; it starts at the success code and
     * returns to it after each read.
     */
    private var authorizationResponseCode: String = IsoResponseCode._00_SUCCESSFUL_AUTHORIZATION.code

    // Reading it resets it to the successful authorization code
    var limitedLifeAuthorizationResponseCode: String
        get() {
            val response = authorizationResponseCode

            // The reset happens before the return, so a set value serves exactly one read. Setting
            // IsoResponseCode._05_DO_NOT_HONOR.code makes only the next
            // successfulAuthorizationAction carry that code; the call after it carries the success
            // code again.
            authorizationResponseCode = IsoResponseCode._00_SUCCESSFUL_AUTHORIZATION.code

            return response
        }
        set(value) {
            authorizationResponseCode = value
        }

    var suspendResponseDispatches: Boolean = false
        set(value) {
            field = value;

            // Turning suspension off releases everything queued while it was on, in the order it
            // was queued. Turning it on leaves the existing queue as it is.
            if (!value) {
                dequeueAllSuspendedActions()
            }
        }

    // Pending
    var retryPendingTransactionAuthorization = false
    /**
     * lookupTransactionAfterPending checks these in a fixed order: successfulRetryAfter, then
     * declineAfter, then keepRetrying, then failRetry. The first one set wins, and when none is
     * set it dispatches nothing. retryPendingTransactionAuthorization is read separately, by the
     * authorize and refund paths.
     */
    var keepRetryingPendingTransactionAuthorization = false
    var failRetryPendingTransactionAuthorization = false
    var declineAfterPendingTransactionAuthorization = false
    var successfulRetryAfterPendingTransactionAuthorization = false

    /**
     * Used by retryTransactionAuthorization only when transactionResultReversed is false; when
     * both are false, the retry reports a failure.
     */
    var hasSuccessfulRetry = false
    var transactionResultReversed = false

    // Actions response
    var chargeResponseAction: Action? = null
    var pollingResponseAction: Action? = null
    var rejectResponseAction: Action? = null
    var confirmResponseAction: Action? = null
    var rejectByCidResponseAction: Action? = null
    /**
     * Inside the class this name means this property, not the companion refundTransaction fixture,
     * because instance members take precedence. When set, refundTransaction dispatches it first,
     * in addition to whichever response follows.
     */
    var refundTransaction: Action? = null
    /**
     * Never reset here: the pending paths set it to "pending" and a successful retry sets it to
     * "approved_confirmed". Every later successfulAuthorizationAction carries the last value
     * written.
     */
    var chargeResult: String = "APPROVED"

    // Overrides that dont make the real router calls
    ////////////////////////////////////////////////////////////////////////////////////////////////////////

    override fun lookupTransactionByClientId(
        clientTransactionId: String,
        onoAuthToken: SensitiveString?,
        onComplete: (OnoTransactionLookupResult) -> Unit,
        onError: (ErrorDetails) -> Unit,
        includeReceiptInfo: Boolean,
        requestID: Int
    ) {
        // Noop
    }

    /**
     * The branches are ordered: stored response data with no retries left gives RkiServerResponse
     * with 200; any retries left give a 500 failure, even when data exists; otherwise the result
     * is a 404 failure. With data set and one retry, the first call fails, and
     * retryRkiServerRequest drops the count to 0 and calls again to get the 200.
     */
    override fun postRkiRequest(terminal: Terminal, rkiRequestMap: SensitiveMap, requestID: Int, attempt: Int) {
        // Copied to a local so the null check smart-casts; the mutable property itself could not
        // be smart-cast.
        val rkiResponseData = this.rkiResponseData
        if (rkiResponseData != null && retryNextXRkiServerRequestCalls <= 0) {
            dispatchOrQueue(OnoActions.RkiServerResponse(terminal, rkiResponseData, 0, 200))
        } else if (retryNextXRkiServerRequestCalls > 0) {
            val rkiServerResponseError = Unclassified.Unknown("MockOnoApiService: RKI server request failed".unaryMinus())
            dispatchOrQueue(OnoActions.RkiServerRequestFailed(terminal, rkiRequestMap, rkiServerResponseError, 0, attempt, 500))
        } else {
            val networkOrServerError = Unclassified.Unknown("MockOnoApiService: No RKI data specified".unaryMinus())
            dispatchOrQueue(OnoActions.RkiServerRequestFailed(terminal, rkiRequestMap, networkOrServerError, 0, attempt, 404))
        }
    }

    override fun updateClientTransactionId(clientTransactionId: String?) {
        this.clientTransactionId = clientTransactionId
    }

    /**
     * Failure reports a 500 internal-server-error detail through the queue; otherwise the
     * configured availableUpdates list is sent.
     */
    override fun checkForUpdates(terminal: Terminal, requestID: Int) {
        if (failCheckForUpdates) {
            dispatchOrQueue(OnoActions.CheckForUpdatesFailed(
                Http.otherNetworkError(500, "Internal server error"), 500))
        } else {
            dispatchOrQueue(TerminalActions.UpdatesAvailable(availableUpdates))
        }
    }

    override fun deviceLogin(deviceLoginBody: OnoLoginBody) {
        // Noop
    }

    override fun baseURLUpdated(baseUrl: String) {
        this.baseUrl = baseUrl
    }

    override fun merchantIdentityUpdated(id: String) {
        merchantIdentity = id
    }

    override fun merchantSecretUpdated(secret: SensitiveString) {
        merchantSecret = secret
    }

    /**
     * Clears both identity and secret; clearMerchantSecret below leaves the identity in place.
     */
    override fun clearMerchant() {
        merchantIdentity = null
        merchantSecret = null
    }

    override fun clearMerchantSecret() {
        merchantSecret = null
    }

    override fun authorizeTransaction(chargeTransactionBody: OnoChargeTransactionBody, bin: String?, requestID: Int, includeReceiptInfo: Boolean) {
        // Dispatched directly, so it reaches the store even while responses are suspended.
        dispatch(ActivityTimelineActions.TaskBegan(ActivityTaskName.AUTHORIZATION_REQUEST))

        // Of the branches in this method, only this one dispatches TaskEnded before sending its
        // response.
        this.authorizationSeverOrNetworkError?.let { networkOrServerError ->
            dispatch(ActivityTimelineActions.TaskEnded(ActivityTaskName.AUTHORIZATION_REQUEST))
            dispatch(OnoActions.GetLastResponseByClientId(chargeTransactionBody.clientTransactionId, errorDetails = networkOrServerError.errorDetails(), includeReceiptInfo = includeReceiptInfo))
            return
        }

        if (declineAuthorization) {
            dispatch(declinedAuthorizationAction(chargeTransactionBody.clientTransactionId))
            return
        }
        if (retryPendingTransactionAuthorization) {
            // Set before building the response so successfulAuthorizationAction copies "pending"
            // into it; the value stays for later calls until something overwrites it.
            chargeResult = "pending"
            dispatch(successfulAuthorizationAction(chargeTransactionBody.clientTransactionId))
            return
        }

        if (!noAuthResponse) {
            dispatch(successfulAuthorizationAction(chargeTransactionBody.clientTransactionId))
        }
    }

    /**
     * TaskBegan and TaskEnded bypass the queue while the timeout, failure and success actions go
     * through it. While suspended, the store therefore sees both timeline events before any queued
     * finalization response.
     */
    override fun finalizeTransaction(transactionId: String, transactionState: TransactionState, finalizeState: FinalizeState, finalizationBody: OnoFinalizationBody, timeoutSeconds: Int, requestID: Int) {
        dispatch(ActivityTimelineActions.TaskBegan(ActivityTaskName.FINALIZING_REQUEST))

        if (timeoutError) {
            dispatchOrQueue(
                OnoActions.FinalizationTimeoutReached(
                    transactionId,
                    transactionState,
                    finalizeState,
                    finalizationBody
                )
            )
        }

        // Either branch ends the timeline task first, then sends FinalizationFailed with
        // finalizeResponseCode or a FinalizationResponse that reuses the given state and id.
        if (failFinalizeCalls) {
            dispatch(ActivityTimelineActions.TaskEnded(ActivityTaskName.FINALIZING_REQUEST))
            dispatchOrQueue(OnoActions.FinalizationFailed(transactionId, finalizeState, finalizationBody, Unclassified.Unknown(
                "Error".unaryMinus()), finalizeResponseCode))
        } else {
            dispatch(ActivityTimelineActions.TaskEnded(ActivityTaskName.FINALIZING_REQUEST))
            dispatchOrQueue(OnoActions.FinalizationResponse(
                transactionState, message = null,
            switchTransactionId = transactionId))
        }
    }

    override fun submitTransactionSignature(transactionId: String, signatureBody: OnoSignatureBody, timeoutSeconds: Int, requestID: Int) {
        dispatch(ActivityTimelineActions.TaskBegan(ActivityTaskName.SUBMIT_SIGNATURE_REQUEST))

        // Queued unconditionally ahead of the result, so while suspended, dequeueFirst releases
        // the timeout action before the success or failure.
        dispatchOrQueue(OnoActions.SignatureSubmissionTimeoutReached(transactionId, signatureBody))

        if (failSignatureSubmission) {
            dispatch(ActivityTimelineActions.TaskEnded(ActivityTaskName.SUBMIT_SIGNATURE_REQUEST))
            dispatchOrQueue(OnoActions.SubmitSignatureFailed(transactionId, signatureBody, Unclassified.Unknown("Error".unaryMinus()), signatureSubmissionResponseCode))
        } else {
            dispatch(ActivityTimelineActions.TaskEnded(ActivityTaskName.SUBMIT_SIGNATURE_REQUEST))
            dispatchOrQueue(OnoActions.SignatureSubmittedSuccessfully(transactionId))
        }
    }

    override fun silentVoidTransactionByClientId(
        clientTransactionId: String,
        voidBody: OnoRejectByClientIdBody,
        attempt: Int
    ) {
        // The counter is not changed here; it falls only when the caller goes through
        // delaySilentVoidByClientIDCall or delaySilentVoidCall.
        val status = if (failNextXRejectCalls > 0) failRejectResponseCode else 200

        dispatchOrQueue(OnoActions.BackgroundVoidByClientIdResult(clientTransactionId, voidBody, attempt, status))
    }

    override fun silentVoidTransaction(transaction: Transaction, attempt: Int) {
        val status = if (failNextXRejectCalls > 0) failRejectResponseCode else 200

        dispatchOrQueue(OnoActions.BackgroundVoidResult(transaction, attempt, status))
    }

    // Bypasses a router call to void.
    override fun delaySilentVoidCall(transaction: Transaction, attempt: Int) {

        // No lower bound: extra calls push the counter below zero, and since the void methods test
        // for > 0, a negative count acts like zero.
        failNextXRejectCalls -= 1

        // Re-issues the void with the attempt number raised by one, which stands in for the
        // delayed retry.
        dispatchOrQueue(TransactionCommands.BackgroundVoidTransaction(transaction, attempt + 1))
    }

    override fun delaySilentVoidByClientIDCall(clientTransactionId: String, voidBody: OnoRejectByClientIdBody, attempt: Int) {
        failNextXRejectCalls -= 1

        // Same counting as delaySilentVoidCall, but it re-issues the by-client-id void through an
        // OnoCommands command.
        dispatchOrQueue(OnoCommands.DelayBackgroundVoidTransactionByClientID(clientTransactionId, voidBody, attempt + 1))
    }

    override fun lookupTransactionAfterPending(clientTransactionId: String, attempt: Int, requestID: Int,
        includeReceiptInfo: Boolean
    ) {
        val status: Int? = 200

        if (successfulRetryAfterPendingTransactionAuthorization) {
            // Approved and declined outcomes are copies of the base fixture with only chargeResult
            // replaced, so the client id stays "cid" instead of the requested one.
            dispatch(
                OnoActions.AuthorizationResponse(
                    onoTransactionResult = onoTransactionResult.copy(
                        chargeResult = ChargeResult.CHARGE_APPROVED_CONFIRMED.value
                    ),
                    httpStatusCode = status,
                    attempt = attempt,
                    receiptInfo = includeReceiptInfo
                )
            )
        } else if (declineAfterPendingTransactionAuthorization) {
            dispatch(
                OnoActions.AuthorizationResponse(
                    onoTransactionResult = onoTransactionResult.copy(
                        chargeResult = ChargeResult.CHARGE_DECLINED.value
                    ),
                    httpStatusCode = status,
                    attempt = attempt,
                    receiptInfo = includeReceiptInfo
                )
            )
        } else if (keepRetryingPendingTransactionAuthorization) {
            // Built from the shared chargeResult, which is still "pending" after the pending
            // authorize path, so the lookup answers pending again and the caller keeps polling.
            // The response also consumes one read of limitedLifeAuthorizationResponseCode.
            dispatch(OnoActions.AuthorizationResponse(
                successfulAuthorizationAction(clientTransactionId).onoTransactionResult,
                httpStatusCode = status,
                attempt = attempt,
                receiptInfo = includeReceiptInfo
            ))
        } else if (failRetryPendingTransactionAuthorization) {
            // Reports the lookup as failed after pending, always with status 404 and a generic
            // unknown error.
            val error = Unclassified.Unknown("error".unaryMinus())
            dispatch(OnoActions.GetLastResponseByClientIdFailedAfterPending(
                clientTransactionID = clientTransactionId,
                errorDetails = error,
                httpStatusCode = 404
            ))
        }
    }

    override fun retryTransactionAuthorization(clientTransactionId: String, attempt: Int, requestID: Int, includeReceiptInfo: Boolean, timeoutSeconds: Int) {
        // Dispatched first and unconditionally, before any outcome, and never held in the queue.
        dispatch(OnoActions.ScheduledLookupTimeoutReached(clientTransactionId, includeReceiptInfo, attempt))

        val status: Int? = 200
        // A reversal outranks hasSuccessfulRetry; the result is the base fixture with only
        // chargeResult set to the reversed value.
        if (transactionResultReversed) {
            dispatch(
                OnoActions.AuthorizationResponse(
                    onoTransactionResult.copy(chargeResult = ChargeResult.CHARGE_REVERSED.value),
                    httpStatusCode = status,
                    attempt = attempt,
                    receiptInfo = includeReceiptInfo
                )
            )
        } else if (hasSuccessfulRetry) {
            // Written before building the response so it carries "approved_confirmed"; the value
            // stays for every later successful response.
            chargeResult = "approved_confirmed"

            dispatch(
                OnoActions.AuthorizationResponse(
                    successfulAuthorizationAction(clientTransactionId).onoTransactionResult,
                    httpStatusCode = status,
                    attempt = attempt,
                    receiptInfo = includeReceiptInfo
                )
            )
        } else {
            // Reached when neither flag is set; it uses the httpStatusCode field, 500 by default,
            // and the given attempt.
            dispatch(
                OnoActions.GetLastResponseByClientIdFailed(
                    clientTransactionId,
                    Unclassified.Unknown("error".unaryMinus()),
                httpStatusCode,
                attempt
                )
            )
        }
    }

    /**
     * Starts from the companion onoTransactionResult. It swaps issuerResponseData and
     * signatureRequired in the card info, then sets chargeResult, the requested client id and one
     * read of the limited-life code. Only onoTransactionResult is replaced in the companion
     * action, so httpStatusCode 200, attempt 0 and receiptInfo true always come from it.
     * errorMessage comes out as "Approved" from the base fixture, not "APPROVED".
     */
    fun successfulAuthorizationAction(clientTransactionId: String): OnoActions.AuthorizationResponse {
        val originalOnoResult: OnoTransactionResult = onoTransactionResult

        // With no paymentInfo or cardInfo in the fixture, this is null and the copied payment info
        // keeps a null card.
        val newCardInfo = originalOnoResult.paymentInfo?.cardInfo?.let {
            val newAP = if (authResponseExcludeAPRC) { null } else { SensitiveString(OnoMagicValues.APPROVED_TRANSACTION_APRC) }
            it.copy(issuerResponseData = newAP, signatureRequired = requireSignature)
        }
        val newPaymentInfo = originalOnoResult.paymentInfo?.copy(cardInfo = newCardInfo)
        val newOnoResult: OnoTransactionResult = originalOnoResult.copy(chargeResult = chargeResult, clientTransactionId = clientTransactionId, isoResponseCode = limitedLifeAuthorizationResponseCode, paymentInfo = newPaymentInfo)

        return successfulAuthorizationAction.copy(onoTransactionResult = newOnoResult)
    }

    /**
     * Keeps the decline fields of declinedAuthorizationAction, and rebuilds paymentInfo from the
     * base fixture with the declined issuer data, leaving signatureRequired false. It does not
     * read limitedLifeAuthorizationResponseCode, so a value set there waits for the next approval.
     */
    private fun declinedAuthorizationAction(clientTransactionId: String): OnoActions.AuthorizationResponse {
        val declinedOnoResult: OnoTransactionResult = declinedAuthorizationAction.onoTransactionResult
        val originalOnoResult: OnoTransactionResult = onoTransactionResult

        val newCardInfo = originalOnoResult.paymentInfo?.cardInfo?.let {
            val newAP = if (authResponseExcludeAPRC) { null } else { SensitiveString(OnoMagicValues.declinedTransactionARPC) }
            it.copy(issuerResponseData = newAP)
        }
        val newPaymentInfo = originalOnoResult.paymentInfo?.copy(cardInfo = newCardInfo)
        val newOnoResult: OnoTransactionResult = declinedOnoResult.copy(clientTransactionId = clientTransactionId, paymentInfo = newPaymentInfo)

        return declinedAuthorizationAction.copy(onoTransactionResult = newOnoResult)
    }

    override fun retryRkiServerRequest(terminal: Terminal, rkiRequestMap: SensitiveMap, requestID: Int, attempt: Int) {
        // Decremented before the repeat call, so postRkiRequest sees the reduced count; the count
        // can fall below zero, which postRkiRequest treats like zero.
        retryNextXRkiServerRequestCalls -= 1
        postRkiRequest(terminal, rkiRequestMap, requestID, attempt)
    }

    override fun tag(requestID: Int): String {
        return "MockOnoApiService(requestID: $requestID)>"
    }

    /**
     * Follows the same branch order as authorizeTransaction, but without timeline events and
     * without the noAuthResponse check, so the last branch always dispatches an approval.
     */
    override fun refundTransaction(chargeTransactionBody: OnoChargeTransactionBody, bin: String?, requestID: Int,
                                   includeReceiptInfo: Boolean) {
        refundTransaction?.let {
            dispatch(it)
        }
        this.authorizationSeverOrNetworkError?.let { networkOrServerError ->
            dispatch(OnoActions.GetLastResponseByClientId(chargeTransactionBody.clientTransactionId, errorDetails = networkOrServerError.errorDetails(), includeReceiptInfo = includeReceiptInfo))
            return
        }

        if (declineAuthorization) {
            dispatch(declinedAuthorizationAction(chargeTransactionBody.clientTransactionId))
            return
        }
        if (retryPendingTransactionAuthorization) {
            chargeResult = "pending"
            dispatch(successfulAuthorizationAction(chargeTransactionBody.clientTransactionId))
            return
        }

        dispatch(successfulAuthorizationAction(chargeTransactionBody.clientTransactionId))
    }

    // Queues the action while response dispatches are suspended.
    private fun dispatchOrQueue(action: Action) {
        // Checked on every call, so changing the flag affects only actions sent after the change.
        if (suspendResponseDispatches) {
            responseActionQueue += action
        } else {
            dispatch(action)
        }
    }

    /**
     * Held as an immutable list that is replaced on each change; += builds a new list with the
     * action appended.
     */
    private var responseActionQueue: List<Action> = listOf()

    // Use to control what needs to be sent first
    fun dequeueFirst() {
        // Does nothing on an empty queue; otherwise it removes the oldest action before
        // dispatching it.
        val topAction = responseActionQueue.firstOrNull()
        topAction?.let {
            responseActionQueue = responseActionQueue.drop(1)
            dispatch(it)
        }
    }

    // Fire all dispatches in order.
    fun dequeueAllSuspendedActions() {
        // Sends the queue oldest first, then empties it.
        responseActionQueue.forEach { dispatch(it) }
        responseActionQueue = listOf()
    }


    // Expected data
    companion object {
        /**
         * Matches switchTransactionId in onoTransactionResult and the switch id used by the
         * finalize and signature command fixtures.
         */
        const val TRANSACTION_ID = "sid"

        val terminalWithUpdates = Terminal(
            "available",
            "fake",
            manufacturer = Manufacturer.GARDAZO,
            model = TerminalModel.QPOS
        )

        /**
         * Base NFC goods transaction of 100 cents in ZAR; the chip and refund fixtures below are
         * copies that change only the listed fields.
         */
        val transaction = Transaction(
            amountInCents = 100,
            state = TransactionState.AUTHORIZING,
            transactionType = TransactionType.GOODS,
            clientTransactionId = "clientTransactionId",
            currency = OnoCurrency.ZAR,
            initiatedBy = TransactionInitiator("Mock", null),
            type = PresentationMode.NFC,
            cardPresentationMode = CardPromptMode.TAP_INSERT_SWIPE
        )

        val chipTransaction = transaction.copy(type = PresentationMode.CHIP, authorizationTLV = SensitiveString("FAKE-TLV"))
        /**
         * Same as chipTransaction but with chargeResult "pending".
         */
        val chipTransactionPending = transaction.copy(type = PresentationMode.CHIP, authorizationTLV = SensitiveString("FAKE-TLV"), chargeResult = "pending")

        /**
         * Reached from outside as MockOnoApiService.refundTransaction; inside the class the
         * instance property of the same name takes precedence.
         */
        val refundTransaction = transaction.copy(transactionType = TransactionType.REFUND)

        val approvedFinalizationTransactionCommand = TransactionCommands.FinalizeTransaction(
            "clientTransactionId",
            TRANSACTION_ID,
            sdkTransactionId = "sdkTransactionId",
            expectedFinalTransactionState = TransactionState.APPROVED,
            finalizationData = FinalizationData(SensitiveString(""), finalizeState = FinalizeState.CONFIRM),
            0
        )


        val signature = Signature(
            data = "signature fake data",
            encoding = "encoding",
            mediaType = "media mime type"
        )

        val submitTransactionSignatureCommand = TransactionCommands.SubmitSignature(
            "clientTransactionId",
            TRANSACTION_ID,
            sdkTransactionId = "sdkTransactionId",
            signature = signature,
            null
        )

        /**
         * Template for every authorization response: the approved issuer data, no signature
         * required, and a per-call client id that replaces "cid".
         */
        val onoTransactionResult = OnoTransactionResult(
            switchTransactionId = "sid",
            clientTransactionId = "cid",
            chargeResult = "APPROVED",
            chargeResultMessage = null,
            errorMessage = "Approved",
            isoResponseCode = IsoResponseCode._00_SUCCESSFUL_AUTHORIZATION.code,
            null,
            null,
            null,
            null,
            paymentInfo = OnoTransactionResult.OnoPaymentInfo(
                cardInfo = OnoTransactionResult.OnoCardInfo(
                    issuerResponseData = SensitiveString(OnoMagicValues.APPROVED_TRANSACTION_APRC),
                    signatureRequired = false,
                    null, null, null, null, null, null, null, null, null, null, null
                ),
                masterpassInfo = OnoTransactionResult.OnoMasterpassInfo(
                    code = "masterpass code",
                    null, null, null, null, null, null, null, null, null, null, null, null, null, null, null
                )
            )
        )

        /**
         * Its result fields mostly restate the template; successfulAuthorizationAction replaces
         * the whole result and keeps only the status, attempt and receipt flag.
         */
        val successfulAuthorizationAction = OnoActions.AuthorizationResponse(onoTransactionResult = onoTransactionResult.copy(
            errorMessage = "APPROVED",
            chargeResult = "APPROVED",
            isoResponseCode = IsoResponseCode._00_SUCCESSFUL_AUTHORIZATION.code,
        ), httpStatusCode = 200, attempt = 0, receiptInfo = true)

        private val responseCode: String = IsoResponseCode._05_DO_NOT_HONOR.code
        /**
         * Uses the default translation of the do-not-honor code from the map, or "DECLINED" when
         * the map has no entry.
         */
        private val declineMessage: String = IsoResponseCode.responseCodeTranslatableMap[responseCode]?.defaultValue ?: "DECLINED"

        // Falsify details for a declined transaction
        val declinedAuthorizationAction = OnoActions.AuthorizationResponse(onoTransactionResult = onoTransactionResult.copy(
            errorMessage = declineMessage,
            chargeResultMessage = declineMessage,
            chargeResult = "DECLINED",
            isoResponseCode = responseCode
        ), httpStatusCode = 200, attempt = 0, receiptInfo = true)


        /**
         * Maps a status to an Http error type: 500 through 600 inclusive becomes
         * InternalServerError, 401, 404 and 403 get their own types, and anything else, null
         * included, becomes Unknown. For example, 503 gives InternalServerError(503) and 302 gives
         * Unknown(302). A null status never matches the range, so the !! only runs on a non-null
         * value.
         */
        class MockNetworkOrServerError(val message: String, private val httpStatusCode: Int?) {
            fun errorDetails(): ErrorDetails =
                when {
                    httpStatusCode in (500..600) ->
                        Http.InternalServerError(httpStatusCode!!, message)
                    httpStatusCode == 401 ->
                        Http.Unauthorized(message)
                    httpStatusCode == 404 ->
                        Http.NotFound(message)
                    httpStatusCode == 403 ->
                        Http.Forbidden(message)
                    else ->
                        Http.Unknown(httpStatusCode, message)
                }

        }
    }
}
