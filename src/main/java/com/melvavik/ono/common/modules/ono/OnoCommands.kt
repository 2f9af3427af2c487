/*
 * Defines the closed set of commands for the Ono payment module: authorization, refunds, signature
 * submission, finalization, lookups, background voids, key-injection server requests, merchant
 * configuration and device login. Each command is a nested class extending one of three `Command`
 * subtypes: `FullContentOnLog`, `ContentOmittedOnLogCommand` or `LoggedOnDebugOnlyFullContent`.
 * Subclasses of `ContentOmittedOnLogCommand` pass their parent a short string built from
 * identifiers and counters, such as a client transaction id or a serial number plus an attempt
 * number.
 */
package com.melvavik.ono.common.modules.ono

import com.melvavik.ono.common.api.bodies.OnoChargeTransactionBody
import com.melvavik.ono.common.api.bodies.OnoFinalizationBody
import com.melvavik.ono.common.api.bodies.OnoRejectByClientIdBody
import com.melvavik.ono.common.api.bodies.OnoSignatureBody
import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.transaction.enums.FinalizeState
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.modules.transaction.models.OnoTransactionLookupResult
import com.melvavik.ono.common.modules.transaction.models.Transaction
import com.melvavik.ono.common.store.Command

/**
 * Because the class is sealed, a Kotlin `when` over `OnoCommands` must cover every nested command,
 * so adding one forces every exhaustive `when` to handle it.
 */
sealed class OnoCommands {
    data class AuthorizeTransaction(
        val chargeTransactionBody: OnoChargeTransactionBody,
        val bin: String?,
        val requestID: Int,
        val includeReceiptInfo: Boolean,
    ) : Command.FullContentOnLog()

    data class SubmitSignature(
        val transactionId: String,
        val signatureBody: OnoSignatureBody,
        val timeoutSeconds: Int,
        val requestID: Int,
    ) : Command.FullContentOnLog()

    data class GetLastResponseByClientId(
        val clientTransactionId: String,
        val attempt: Int,
        val requestID: Int,
        val includeReceiptInfo: Boolean,
        val timeoutSeconds: Int,
    ) : Command.FullContentOnLog()

    /**
     * Carries the same fields as `GetLastResponseByClientId` except `timeoutSeconds`.
     */
    data class GetLastResponseByClientIdAfterPending(
        val clientTransactionId: String,
        val attempt: Int,
        val requestID: Int,
        val includeReceiptInfo: Boolean,
    ) : Command.FullContentOnLog()

    /**
     * This is a plain class rather than a data class, so two refunds with equal fields are not
     * equal and get no generated `copy` or `toString`.
     */
    class RefundTransaction(
        val chargeTransactionBody: OnoChargeTransactionBody,
        val bin: String?,
        val requestID: Int,
        val includeReceiptInfo: Boolean,
    ) : Command.FullContentOnLog()

    /**
     * The summary string reads like "T9 ,attempt=1" for client id "T9" and attempt 1, the same
     * format `BackgroundVoidTransaction` uses.
     */
    data class DelayBackgroundVoidTransaction(
        val transaction: Transaction,
        val attempt: Int,
    ) : Command.ContentOmittedOnLogCommand("${transaction.clientTransactionId} ,attempt=$attempt")

    data class DelayBackgroundVoidTransactionByClientID(
        val clientTransactionId: String,
        val voidBody: OnoRejectByClientIdBody,
        val attempt: Int,
    ) : Command.ContentOmittedOnLogCommand("$clientTransactionId ,attempt=$attempt")

    /**
     * `String.plus` appends the map's `toString`, so serial "A1", request 5 and attempt 2 give
     * "A1{requestID=5, attempt=2}".
     */
    data class RetryRkiServerRequest(
        val terminal: Terminal,
        val rkiRequestData: SensitiveMap,
        val requestID: Int,
        val attempt: Int,
    ) : Command.ContentOmittedOnLogCommand(terminal.serialNumber + mapOf("requestID" to requestID, "attempt" to attempt))

    data class ProcessRkiServerRequest(
        val terminal: Terminal,
        val rkiRequestData: SensitiveMap,
        val requestID: Int,
    ) : Command.ContentOmittedOnLogCommand("${terminal.serialNumber}, requestID=$requestID")

    data class BackgroundVoidTransaction(
        val transaction: Transaction,
        val attempt: Int,
    ) : Command.ContentOmittedOnLogCommand("${transaction.clientTransactionId} ,attempt=$attempt")

    /**
     * Appending a `Pair` uses its `toString`, so id "tx1" with attempt 3 gives "tx1 ,(attempt,
     * 3)", unlike the "attempt=" form of the other void commands.
     */
    data class BackgroundVoidByClientId(
        val clientTransactionId: String,
        val voidBody: OnoRejectByClientIdBody,
        val attempt: Int,
    ) : Command.ContentOmittedOnLogCommand("$clientTransactionId ," + ("attempt" to attempt))

    data class FinalizeTransaction(
        val switchTransactionId: String,
        val expectedFinalTransactionState: TransactionState,
        val finalizeState: FinalizeState,
        val finalizationBody: OnoFinalizationBody,
        val timeoutSeconds: Int,
        val requestID: Int,
    ) : Command.FullContentOnLog()

    data class UpdateMerchantIdentity(
        val id: String
    ) : Command.LoggedOnDebugOnlyFullContent()

    data class UpdateMerchantSecret(
        val secret: SensitiveString
    ) : Command.LoggedOnDebugOnlyFullContent()

    data class ServiceNotReady(val errorDetails: ErrorDetails) : Command.FullContentOnLog()
    /**
     * No summary is passed, so the parent's default applies and `onoMerchantId` does not appear in
     * that string.
     */
    data class ServiceReady(val onoMerchantId: String) : Command.ContentOmittedOnLogCommand()

    /**
     * Having no fields and not being a data class, every instance is distinct under equality, as
     * with `ClearMerchant`.
     */
    class ClearMerchantToken : Command.LoggedOnDebugOnlyFullContent()

    class ClearMerchant : Command.LoggedOnDebugOnlyFullContent()

    /**
     * Generated `equals` compares the `onComplete` and `onError` lambdas by reference, so two
     * lookups with identical values but separate lambda instances are not equal.
     */
    data class LookupTransactionByClientId(
        val clientTransactionId: String,
        val onoAuthToken: SensitiveString?,
        val onComplete: ((OnoTransactionLookupResult) -> Unit),
        val onError: ((ErrorDetails) -> Unit),
        val includeReceiptInfo: Boolean,
        val requestId: Int,
    ) : Command.FullContentOnLog()

    data class UpdateBaseURL(val baseURL: String) : Command.LoggedOnDebugOnlyFullContent()

    data class CheckForUpdates(val terminal: Terminal, val requestID: Int) : Command.ContentOmittedOnLogCommand("${terminal.serialNumber} ,requestId=$requestID")

    /**
     * The summary comes from `terminal.toShortString()`, and as a plain class the command has
     * identity-based equality.
     */
    class DeviceLogin(val terminal: Terminal) : Command.ContentOmittedOnLogCommand(terminal.toShortString())
}
