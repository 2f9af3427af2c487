/*
 * A sealed hierarchy of transaction command objects, each carrying the data its step needs. Each
 * command extends either ContentOmittedOnLogCommand, passing a chosen summary value or nothing to
 * its constructor, or FullContentOnLog with no argument. Because the class is sealed, a `when`
 * over TransactionCommands can be checked for exhaustiveness against exactly the subclasses
 * declared here.
 */
package com.melvavik.ono.common.modules.transaction

import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.models.unaryMinus
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.modules.transaction.models.FinalizationData
import com.melvavik.ono.common.modules.transaction.models.MetaSDK
import com.melvavik.ono.common.modules.transaction.models.Signature
import com.melvavik.ono.common.modules.transaction.models.Transaction
import com.melvavik.ono.common.modules.transaction.models.Unclassified
import com.melvavik.ono.common.store.Command.ContentOmittedOnLogCommand
import com.melvavik.ono.common.store.Command.FullContentOnLog
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

sealed class TransactionCommands {

    /**
     * The summary string passed to the parent is built once, at construction, from the prompt
     * mode, the terminal serial number and `transaction.toShortString()`. Later changes to the
     * transaction are not reflected in it.
     */
    data class StartTransaction(
        val transaction: Transaction,
        val terminal: Terminal,
        val onoMerchantId: String,
        val cardPromptMode: CardPromptMode = CardPromptMode.TAP_INSERT_SWIPE,
    ) : ContentOmittedOnLogCommand("$cardPromptMode, S/N=${terminal.serialNumber}, ${transaction.toShortString()}") {
        // SDK metadata encoded as JSON, then re-encoded as a JSON string with the outer quotes stripped
        fun getSDKMetaString(): String {
            // The staff fields come from optional metadata. If `metadata` is null or lacks a key,
            // that field is null.
            val sdk = MetaSDK(
                transaction.initiatedBy.integrator,
                transaction.initiatedBy.integratorUUID,
                transaction.metadata?.get("staffNumber"),
                transaction.metadata?.get("staffName")
            )
            // A worked example: an object `{"a":"b"}` is first encoded as that JSON text. The
            // second encoding turns it into the literal `"{\"a\":\"b\"}"`, and stripping one
            // leading and one trailing quote leaves `{\"a\":\"b\"}`.
            return Json.encodeToString(String.serializer(), Json.encodeToString(MetaSDK.serializer(), sdk))
                .removePrefix("\"").removeSuffix("\"")
        }
    }

    data class AuthorizeTransaction(
        val transaction: Transaction,
        val terminal: Terminal,
        val includeReceiptInfo: Boolean
    ) : ContentOmittedOnLogCommand()

    /**
     * These classes have no fields, so two instances are distinct objects with no data to compare.
     */
    class RemoveCard : FullContentOnLog()

    class CardRemoved : FullContentOnLog()

    data class SelectEMVApplication(
        val transaction: Transaction,
        val emvApplicationsList: List<String>?
    ) : ContentOmittedOnLogCommand()

    data class SubmitEMVOption(
        val emvOption: Int,
        val terminal: Terminal
    ) : ContentOmittedOnLogCommand()

    data class SignatureRequired(
        val transaction: Transaction,
        val terminal: Terminal
    ) : ContentOmittedOnLogCommand()

    /**
     * Only `attempt` is handed to the parent as the summary; it starts at 0 unless a caller passes
     * a higher count.
     */
    data class SubmitSignature(
        val clientTransactionId: String,
        val switchTransactionId: String,
        val sdkTransactionId: String,
        val signature: Signature,
        val terminal: Terminal?,
        val attempt: Int = 0
    ) : ContentOmittedOnLogCommand(attempt)

    /**
     * The ARPC is passed to the parent as the SensitiveString itself, not converted to a String
     * here.
     */
    data class SubmitArpc(
        val authorizationARPC: SensitiveString,
        val terminal: Terminal
    ) : ContentOmittedOnLogCommand(authorizationARPC)

    data class AbortTransaction(
        val errorDetails: ErrorDetails,
        val alsoCancelTransaction: Boolean = true,
        val terminal: Terminal
    ) : ContentOmittedOnLogCommand("$errorDetails, alsoCancelTransaction=$alsoCancelTransaction") {

        /**
         * Secondary constructor for callers holding only a message. It applies the imported
         * `unaryMinus` operator to the message and wraps the result in `Unclassified.Aborted`.
         */
        constructor(
            message: String,
            alsoCancelTransaction: Boolean = true,
            terminal: Terminal
        ) : this(
            errorDetails = Unclassified.Aborted(-message),
            alsoCancelTransaction = alsoCancelTransaction,
            terminal = terminal
        )
    }

    /**
     * Extends FullContentOnLog, so no summary is chosen; `attempt` defaults to 0 as in
     * SubmitSignature.
     */
    data class FinalizeTransaction(
        val clientTransactionId: String,
        val switchTransactionId: String,
        val sdkTransactionId: String,
        val expectedFinalTransactionState: TransactionState,
        val finalizationData: FinalizationData,
        val attempt: Int = 0
    ) : FullContentOnLog()

    data class TransactionCompletedScreenShown(
        val clientTransactionId: String,
        val wasApprovedScreenShown: Boolean
    ) : FullContentOnLog()

    /**
     * `statelessTransaction` is nullable but defaults to false, so a consumer must handle null,
     * false and true.
     */
    data class TransactionCompleted(
        val transaction: Transaction,
        val terminal: Terminal?,
        val statelessTransaction: Boolean? = false
    ) : ContentOmittedOnLogCommand(transaction.clientTransactionId)

    class TransactionDismissed : FullContentOnLog()

    class TransactionCancelFailed : FullContentOnLog()

    data class TransactionError(
        val errorDetails: ErrorDetails,
        val terminal: Terminal?
    ) : ContentOmittedOnLogCommand(errorDetails)

    /**
     * The summary includes the attempt count, so each retry of the same transaction yields a
     * distinct summary.
     */
    data class BackgroundVoidTransaction(
        val transaction: Transaction,
        val attempt: Int = 0
    ) : ContentOmittedOnLogCommand("${transaction.clientTransactionId}, attempt=$attempt")

    data class ShowReversalAssurancePrompt(val message: String) : FullContentOnLog()

    /**
     * Only the client transaction ID is passed as the summary; the message is not included.
     */
    data class AskUserForRetryOrVoid(
        val transaction: Transaction,
        val message: String
    ) : ContentOmittedOnLogCommand(transaction.clientTransactionId)

    data class StartTransactionFailed(val errorDetails: ErrorDetails) : FullContentOnLog()

}
