/*
 * Defines the closed set of transaction messages sent through the store, each nested type carrying
 * the data for one step of a card transaction: setup, card reading, authorization, PIN, signature,
 * finalization, completion, errors and a stateless flow. Each type's base class sets how it is
 * logged. FullContentOnLog types pass no summary. ContentOmittedOnLogAction types hand their base
 * a summary string built here. ScheduledAction types hand their base only an id. Because the class
 * is sealed, a `when` over TransactionActions can cover every member without an else branch.
 */
package com.melvavik.ono.common.modules.transaction

import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.models.TransactionInitiator
import com.melvavik.ono.common.models.unaryMinus
import com.melvavik.ono.common.uuidString
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.modules.transaction.enums.PresentationMode
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.modules.transaction.enums.TransactionType
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.modules.transaction.models.FallbackEntry
import com.melvavik.ono.common.modules.transaction.models.OnoTransactionResult
import com.melvavik.ono.common.modules.transaction.models.Signature
import com.melvavik.ono.common.modules.transaction.models.Unclassified
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.Command

/**
 * InitializeTransaction, the first member, gets a fresh uuidString() as sdkUniqueTransactionId
 * each time it is built without one, while copy() keeps the existing id. Its log summary is the
 * terminal's short string joined to a map of the other fields' toString().
 */
sealed class TransactionActions : Action.Group() {
    /**
     * Initialization
     */
    data class InitializeTransaction(
        val terminal: Terminal,
        val amountInCents: Long,
        val transactionType: TransactionType,
        val clientTransactionUUID: String,
        val currency: String,
        val fallbackHistory: Set<FallbackEntry>?,
        val switchFallbackResponseCode: String?,
        val cardPresentationMode: CardPromptMode = CardPromptMode.TAP_INSERT_SWIPE,
        val sdkUniqueTransactionId: String = uuidString(),
        val initiatedBy: TransactionInitiator,
        val tipAmountInCentsIncludedInAmount: Int = 0,
        val askForTipOnCardMachine: Boolean = false,
        val metadata: Map<String, String>? = null
    ) : Action.ContentOmittedOnLogAction(
        terminal.toShortString() + mapOf(
            "amountInCents" to amountInCents,
            "transactionType" to transactionType,
            "clientTransactionUUID" to clientTransactionUUID,
            "currency" to currency,
            "fallbackHistory" to fallbackHistory,
            "switchFallbackResponseCode" to switchFallbackResponseCode,
            "cardPresentationMode" to cardPresentationMode,
            "sdkUniqueTransactionId" to sdkUniqueTransactionId,
            "initiatedBy" to initiatedBy,
            "tipAmountInCentsIncludedInAmount" to tipAmountInCentsIncludedInAmount,
            "metadata" to metadata
        ).toString()
    )

    /**
     * The message is optional and defaults to null, as it does in the other status types below.
     */
    class Initialized(val message: String? = null) : Action.FullContentOnLog()

    class AwaitingCard(val message: String? = null) : Action.FullContentOnLog()

    /**
     * presentationMode records how the card was presented, separate from the CardPromptMode chosen
     * when the transaction was set up.
     */
    data class CardPresented(val presentationMode: PresentationMode, val message: String? = null) :
        Action.FullContentOnLog()

    /**
     * emvOption is an Int, with no list of the offered applications attached, unlike
     * AwaitingEMVSelection.
     */
    data class EMVAppSelectedOnApp(val emvOption: Int) : Action.FullContentOnLog()

    class EMVAppSelectedOnReader : Action.FullContentOnLog()

    /**
     * First Tap
     */

    data class QuitRetryAuthorizingOrFinalizing(val clientTransactionId: String) : Action.FullContentOnLog()

    class ChipCardSwiped : Action.FullContentOnLog()

    data class ReadingCard(val message: String? = null) : Action.FullContentOnLog()

    /**
     * All three card fields are sensitive wrappers and may be null. isSingleTapAndPinResponse
     * defaults to false, so callers that omit it describe an ordinary authorization payload.
     */
    data class AuthorizationData(
        val authorizationTLV: SensitiveString?,
        val tradeData: SensitiveMap?,
        val maskedPan: SensitiveString?,
        val isSingleTapAndPinResponse: Boolean = false
    ) : Action.FullContentOnLog()

    /**
     * Only clientTransactionId is passed to ScheduledAction, so this timer is tied to that
     * transaction id.
     */
    data class AppSelectionTimeout(val clientTransactionId: String) : Action.ScheduledAction(clientTransactionId)


    /**
     * Authorization
     */

    data class AuthorizationFailed(
        val errorDetails: ErrorDetails,
        val maybeOnoTransactionId: String? = null,
        val clientTransactionId: String? = null
    ) : Action.FullContentOnLog()

    /**
     * The log summary holds only the client and switch transaction ids taken from the result, not
     * the rest of onoTransactionResult.
     */
    data class AuthorizationResponse(val onoTransactionResult: OnoTransactionResult) :
        Action.ContentOmittedOnLogAction(
            "${onoTransactionResult.clientTransactionId}, switchTransactionId=${onoTransactionResult.switchTransactionId}"
        )

    /**
     * Pin
     */

    data class AwaitingPinEntry(
        val isLastPinEntry: Boolean,
        val message: String? = null
    ) : Action.FullContentOnLog()

    /**
     * enteredDigits is a count held as an Int, not the digits themselves.
     */
    data class PinDigitEntered(val enteredDigits: Int): Action.FullContentOnLog()

    /**
     * The application list is nullable, so handlers must accept an await with no names supplied.
     */
    data class AwaitingEMVSelection(val emvApplicationsList: List<String>?) : Action.FullContentOnLog()

    data class PinEntryTimeout(val clientTransactionId: String) : Action.ScheduledAction(clientTransactionId)

    /**
     * Only clientTransactionId reaches ScheduledAction; the terminal travels as payload for
     * whoever handles the timeout.
     */
    data class MaybePinEntryTimeout(val terminal: Terminal, val clientTransactionId: String) : Action.ScheduledAction(
        clientTransactionId
    )

    /**
     * Signature
     */

    data class SignatureProvided(val signature: Signature) : Action.FullContentOnLog()

    class SignatureSubmitted: Action.FullContentOnLog()

    /**
     * canRetry is a nullable Boolean, so null is a third case distinct from true and false.
     */
    data class SignatureSubmissionFailed(val errorDetails: ErrorDetails, val canRetry: Boolean?): Action.FullContentOnLog()

    class CheckSignatureRequirement : Action.FullContentOnLog()

    class SubmitSignature : Action.FullContentOnLog()

    /**
     * id is a var, but ScheduledAction received its value at construction, so reassigning id later
     * does not change what the base holds.
     */
    data class SubmitSignatureTimeout(var id: String) : Action.ScheduledAction(id)

    /**
     * Switch fallback
     */

    class CheckSwitchFallbackRequired : Action.FullContentOnLog()

    /**
     * Finalize
     */
    data class FinalizeTransaction(val terminal: Terminal) : Action.ContentOmittedOnLogAction(
        terminal.serialNumber
    )

    /**
     * isReversalTLV marks whether the TLV is for a reversal rather than a normal finalization.
     */
    data class FinalizationTLV(val finalizationTLV: SensitiveString, val isReversalTLV: Boolean) : Action.FullContentOnLog()

    data class FinalizationResponse(val switchTransactionId: String, val transactionState: TransactionState, val message: String?) : Action.FullContentOnLog()

    /**
     * retryAvailable and attempts travel together, so a handler can decide on a retry from the
     * count already made.
     */
    data class FinalizationFailed(
        val switchTransactionId: String?,
        val errorDetails: ErrorDetails,
        val retryAvailable: Boolean,
        val attempts: Int
    ) : Action.FullContentOnLog() {
        // This builds the error from a plain message: the string goes through the imported unary
        // minus operator and is wrapped in Unclassified.FinalizeFailed, then passed on to the
        // primary constructor.
        constructor(
            switchTransactionId: String?,
            message: String,
            retryAvailable: Boolean,
            attempts: Int
        ) : this(
            switchTransactionId,
            Unclassified.FinalizeFailed(-message),
            retryAvailable,
            attempts
        )
    }

    /**
     * Like the other timeouts, only clientTransactionId is handed to ScheduledAction.
     */
    data class RetryOrVoidPromptTimeout(val clientTransactionId: String) : Action.ScheduledAction(clientTransactionId)

    data class AskUserForRetryOrVoid(val message: String) : Action.FullContentOnLog()

    data class RetryAuthorizationOrFinalization(val clientTransactionId: String) : Action.FullContentOnLog()

    class VoidTransaction : Action.FullContentOnLog()

    /*
    Success response complete
     */

    data class TransactionCompleted(
        val methodName: String,
        val showReversalAssurancePrompt: Boolean = false
    ) : Action.FullContentOnLog()

    data class CompletedScreenShownOnTerminal(val clientTransactionId: String, val transactionState: TransactionState) :
        Action.FullContentOnLog()

    data class CompletedScreenShownOnSdkUi(val clientTransactionId: String, val wasSuccess: Boolean) :
        Action.FullContentOnLog()

    /**
     * newCardPromptMode null leaves the prompt mode unchanged in the payload. startNewTransaction
     * defaults to true, so a fallback asks for a fresh attempt unless a caller passes false.
     */
    data class TransactionFallback(
        val message: String? = null,
        val presentationMode: PresentationMode,
        val newCardPromptMode: CardPromptMode? = null,
        val startNewTransaction: Boolean = true
    ) : Action.FullContentOnLog()

    data class TransactionProcessing(val message: String? = null) : Action.FullContentOnLog()

    /**
     * terminalManufacturer may be null here but is required in TransactionTimeOut and
     * TransactionCancelled. shouldAbortTransaction defaults to false.
     */
    data class TransactionErrorOccurred(
        val errorDetails: ErrorDetails,
        val terminalManufacturer: Manufacturer?,
        val shouldAbortTransaction: Boolean = false
    ) : Action.FullContentOnLog()

    data class TransactionTimeOut(
        val terminalManufacturer: Manufacturer,
        val message: String? = null,
        val timeOutDetails: ErrorDetails? = null
    ) : Action.FullContentOnLog()

    data class TransactionCancelled(
        val terminalManufacturer: Manufacturer,
        val message: String? = null,
        val cancelledDetails: ErrorDetails? = null
    ) : Action.FullContentOnLog()

    /**
     * debuggingInfo is typed Any?, so it can hold an object of any kind.
     */
    data class TransactionDeclinedByTerminalOrCard(
        val message: String?,
        val debuggingInfo: Any? = null,
        val userDescription: String? = null
    ) : Action.FullContentOnLog()

    data class TransactionDeclinedBySwitch(val isoCode: String, val chargeMessage: String?) : Action.FullContentOnLog()

    /**
     * Unlike every other member, this extends Command rather than Action. A null
     * clientTransactionId is allowed.
     */
    data class UpdateClientTransactionId(val clientTransactionId: String?) : Command.FullContentOnLog()

    /**
     *  stateless transaction
     */
    class StatelessTransactionStarted : Action.FullContentOnLog()

    class RetryStatelessTransactionProcessing : Action.FullContentOnLog()

    data class StatelessTransactionProgressUpdated(val state: TransactionState, val description: String?) :
        Action.FullContentOnLog()

    data class StatelessTransactionFallback(val isoResponseCode: String?, val switchTransactionId: String?) :
        Action.FullContentOnLog()

    /**
     * result and errorDetails are both nullable, so a completion may carry either one, both or
     * neither beside its transactionState.
     */
    data class StatelessTransactionCompleted(
        val transactionState: TransactionState,
        val message: String?,
        val result: OnoTransactionResult?,
        val errorDetails: ErrorDetails? = null
    ) : Action.FullContentOnLog()

    /**
     * The amount is a Long in cents, matching InitializeTransaction's amountInCents.
     */
    data class StatelessTransactionAmountUpdated(val amountInCents: Long) : Action.FullContentOnLog()

    class StatelessTransactionCancelFailed : Action.FullContentOnLog()

    data class AbortTransaction(val error: ErrorDetails) : Action.FullContentOnLog() {
        // As in FinalizationFailed, the message goes through the unary minus operator and is
        // wrapped, here in Unclassified.Aborted.
        constructor(message: String) : this(Unclassified.Aborted(-message))
    }
}
