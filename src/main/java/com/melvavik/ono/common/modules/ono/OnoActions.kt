/*
 * Defines a closed set of immutable message values for a store's action pipeline, each carrying
 * the inputs or outcome of one step in talking to a remote service. Every member extends one of
 * three bases: Action.FullContentOnLog, OnoApiResultAction (which makes the member override a
 * nullable httpStatusCode), or a content-omitted base that receives a summary string built in the
 * constructor call. Failure members repeat the body they were sent with, so each one holds the
 * data that request used. Because the parent is sealed, a when expression over OnoActions is
 * checked for exhaustiveness, and adding a member forces every such when to handle it.
 */
package com.melvavik.ono.common.modules.ono

import com.melvavik.ono.common.api.bodies.OnoFinalizationBody
import com.melvavik.ono.common.api.bodies.OnoLoginBody
import com.melvavik.ono.common.api.bodies.OnoRejectByClientIdBody
import com.melvavik.ono.common.api.bodies.OnoSignatureBody
import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.transaction.enums.FinalizeState
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.modules.transaction.models.OnoDeviceLoginResult
import com.melvavik.ono.common.modules.transaction.models.OnoTransactionLookupResult
import com.melvavik.ono.common.modules.transaction.models.OnoTransactionResult
import com.melvavik.ono.common.modules.transaction.models.Transaction
import com.melvavik.ono.common.store.Action
import kotlin.reflect.KClass

/**
 * Members are nested, so code outside refers to them as OnoActions.Name; being sealed, direct
 * subclasses must live in this package and module.
 */
sealed class OnoActions : Action.Group() {
    /**
     * A plain class with no fields, so equality is by identity: two separately created instances
     * are never equal.
     */
    class GetServiceStatus : Action.FullContentOnLog()

    data class DeviceLogin(
        val deviceLoginBody: OnoLoginBody,
    ) : Action.FullContentOnLog()

    /**
     * httpStatusCode is nullable here and in every result member, so readers must handle a result
     * that has no status.
     */
    data class DeviceLoginResponse(
        val onoLoginDeviceResult: OnoDeviceLoginResult,
        override val httpStatusCode: Int?,
    ) : OnoApiResultAction()

    data class IdentifyMerchant(
        val id: String,
    ) : Action.FullContentOnLog()

    /**
     * removeCachedToken defaults to false, so ClearMerchant() with no argument is the same as
     * ClearMerchant(false).
     */
    data class ClearMerchant(
        val removeCachedToken: Boolean = false,
    ) : Action.FullContentOnLog()

    data class ClearMerchantToken(
        val removeCachedToken: Boolean = false,
    ) : Action.FullContentOnLog()

    /**
     * The star-projected KClass accepts any class, and data-class equality compares these KClass
     * values.
     */
    data class NullApiInterface(
        val userClass: KClass<*>,
    ) : Action.FullContentOnLog()

    data class AuthorizationResponse(
        val onoTransactionResult: OnoTransactionResult,
        val attempt: Int,
        val receiptInfo: Boolean,
        override val httpStatusCode: Int?,
    ) : OnoApiResultAction()

    /**
     * The only failure member that also carries a clientTransactionId; both ids default to null,
     * so it can be built from just a status and error details.
     */
    data class AuthorizationFailed(
        override val httpStatusCode: Int?,
        val errorDetails: ErrorDetails,
        val maybeOnoTransactionId: String? = null,
        val clientTransactionId: String? = null,
    ) : OnoApiResultAction()

    data class RefundResponse(
        val onoTransactionResult: OnoTransactionResult,
        val attempt: Int,
        val receiptInfo: Boolean,
        override val httpStatusCode: Int?,
    ) : OnoApiResultAction()

    /**
     * Unlike AuthorizationFailed, this has no clientTransactionId field.
     */
    data class RefundFailed(
        override val httpStatusCode: Int?,
        val errorDetails: ErrorDetails,
        val maybeOnoTransactionId: String? = null,
    ) : OnoApiResultAction()

    /**
     * attempt defaults to 0 here, while the response members above must be given one explicitly.
     */
    data class GetLastResponseByClientId(
        val clientTransactionId: String,
        val attempt: Int = 0,
        val errorDetails: ErrorDetails,
        val includeReceiptInfo: Boolean,
        val maybeOnoTransactionId: String? = null,
    ) : Action.FullContentOnLog()

    data class ScheduledLookupTimeoutReached(
        val clientTransactionId: String,
        val includeReceiptInfo: Boolean,
        val attempt: Int = 0,
    ) : Action.FullContentOnLog()

    /**
     * Holds two lambdas, so the generated equals and hashCode compare them by reference; two
     * actions built with separately created lambdas are unequal even when all the other fields
     * match.
     */
    data class LookupTransactionByClientId(
        val clientTransactionUUID: String,
        val onComplete: (OnoTransactionLookupResult) -> Unit,
        val onError: (ErrorDetails) -> Unit,
        val includeReceiptInfo: Boolean,
    ) : Action.FullContentOnLog()

    data class GetLastResponseByClientIdFailed(
        val clientTransactionID: String? = null,
        val errorDetails: ErrorDetails,
        override val httpStatusCode: Int?,
        val attempt: Int,
    ) : OnoApiResultAction()

    /**
     * Same shape as GetLastResponseByClientIdFailed but without an attempt field.
     */
    data class GetLastResponseByClientIdFailedAfterPending(
        val clientTransactionID: String? = null,
        val errorDetails: ErrorDetails,
        override val httpStatusCode: Int?,
    ) : OnoApiResultAction()

    /**
     * Extends FullContentOnLog rather than the API result base, so it has no httpStatusCode.
     */
    data class FinalizationResponse(
        val transactionState: TransactionState,
        val message: String?,
        val switchTransactionId: String,
    ) : Action.FullContentOnLog()

    data class FinalizationTimeoutReached(
        val transactionId: String,
        val transactionState: TransactionState,
        val finalizeState: FinalizeState,
        val finalizationBody: OnoFinalizationBody,
    ) : Action.FullContentOnLog()

    /**
     * Keeps finalizeState and finalizationBody, the same fields FinalizationTimeoutReached has, so
     * either member holds the body of that finalization call.
     */
    data class FinalizationFailed(
        val switchTransactionId: String,
        val finalizeState: FinalizeState,
        val finalizationBody: OnoFinalizationBody,
        val errorDetails: ErrorDetails,
        override val httpStatusCode: Int?,
    ) : OnoApiResultAction()

    data class SubmitSignatureFailed(
        val transactionId: String,
        val signatureBody: OnoSignatureBody,
        val errorDetails: ErrorDetails,
        override val httpStatusCode: Int?,
    ) : OnoApiResultAction()

    data class SignatureSubmissionTimeoutReached(
        val transactionId: String,
        val signatureBody: OnoSignatureBody,
    ) : Action.FullContentOnLog()

    data class SignatureSubmittedSuccessfully(
        val transactionId: String,
    ) : Action.FullContentOnLog()

    /**
     * The summary passed up holds only four fields and leaves out terminal and rkiRequestMap; for
     * requestID 7, attempt 2, status 503 it reads {errorDetails=..., requestID=7, attempt=2,
     * httpStatusCode=503}, following Kotlin's map toString.
     */
    data class RkiServerRequestFailed(
        val terminal: Terminal,
        val rkiRequestMap: SensitiveMap,
        val errorDetails: ErrorDetails,
        val requestID: Int,
        val attempt: Int,
        override val httpStatusCode: Int?,
    ) : ContentOmittedOnLogOnoApiResultAction(
        mapOf(
            "errorDetails" to errorDetails,
            "requestID" to requestID,
            "attempt" to attempt,
            "httpStatusCode" to httpStatusCode,
        ).toString(),
    )

    /**
     * Only requestID and httpStatusCode go into the summary, so requestID 7 with status 200 gives
     * {requestID=7, httpStatusCode=200}, and rkiResponseData is not part of it.
     */
    data class RkiServerResponse(
        val terminal: Terminal,
        val rkiResponseData: SensitiveMap,
        val requestID: Int,
        override val httpStatusCode: Int?,
    ) : ContentOmittedOnLogOnoApiResultAction(
        mapOf(
            "requestID" to requestID,
            "httpStatusCode" to httpStatusCode,
        ).toString(),
    )

    data class CheckForUpdatesFailed(
        val errorDetails: ErrorDetails,
        override val httpStatusCode: Int?,
    ) : OnoApiResultAction()

    data class FetchedMerchantSecret(
        val secret: SensitiveString,
    ) : Action.FullContentOnLog()

    data class FetchOnoAuthenticationTokenFailed(
        val onoMerchantId: String,
        val errorDetails: ErrorDetails,
    ) : Action.FullContentOnLog()

    /**
     * The summary starts with the transaction's clientTransactionId and a comma, and when
     * errorDetails keeps its null default it ends with error=null, e.g. abc ,{attempt=1,
     * httpStatusCode=500, error=null}.
     */
    data class BackgroundVoidResult(
        val transaction: Transaction,
        val attempt: Int,
        override val httpStatusCode: Int?,
        val errorDetails: ErrorDetails? = null,
    ) : ContentOmittedOnLogOnoApiResultAction(
        "${transaction.clientTransactionId} ," +
            mapOf(
                "attempt" to attempt,
                "httpStatusCode" to httpStatusCode,
                "error" to errorDetails,
            ).toString(),
    )

    /**
     * Uses Action.ContentOmittedOnLogAction directly because it has no status code; voidBody is
     * left out of the summary, giving e.g. abc ,{attempt=0}.
     */
    data class BackgroundVoidByClientId(
        val clientTransactionId: String,
        val voidBody: OnoRejectByClientIdBody,
        val attempt: Int,
    ) : Action.ContentOmittedOnLogAction(
        "$clientTransactionId ," +
            mapOf(
                "attempt" to attempt,
            ).toString(),
    )

    /**
     * Builds its summary the same way as BackgroundVoidResult, but starts from the bare
     * clientTransactionId and again leaves voidBody out.
     */
    data class BackgroundVoidByClientIdResult(
        val clientTransactionId: String,
        val voidBody: OnoRejectByClientIdBody,
        val attempt: Int,
        override val httpStatusCode: Int?,
        val errorDetails: ErrorDetails? = null,
    ) : ContentOmittedOnLogOnoApiResultAction(
        "$clientTransactionId ," +
            mapOf(
                "attempt" to attempt,
                "httpStatusCode" to httpStatusCode,
                "error" to errorDetails,
            ).toString(),
    )
}
