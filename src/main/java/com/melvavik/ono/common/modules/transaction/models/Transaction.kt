package com.melvavik.ono.common.modules.transaction.models

import com.melvavik.ono.common.models.DateTime
import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.models.TransactionInitiator
import com.melvavik.ono.common.models.Translatable
import com.melvavik.ono.common.modules.ono.enums.OnoMetaDataKeys
import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.enums.PaymentType
import com.melvavik.ono.common.modules.transaction.enums.PresentationMode
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.modules.transaction.enums.TransactionType
import com.melvavik.ono.common.uuidString

/**
 * A transaction and its current processing state.
 *
 * A transaction represents the entire payment lifecycle from initialization through either a successful
 * payment result or an error state.
 *
 * @property amountInCents The transaction amount in cents
 * @property state The current state of the transaction
 * @property transactionType The type of transaction being processed
 * @property clientTransactionId Client-generated identifier for the transaction
 * @property currency Currency in which the transaction is being processed
 * @property initiatedBy The party that initiated the transaction
 * @property switchTransactionId Optional identifier assigned by the switch
 * @property type The card presentation mode
 * @property cardPresentationMode The card prompt mode
 * @property authorizationTLV Sensitive authorization data (TLV format)
 * @property onoTransactionResult Detailed result from Ono
 * @property finalizationData Data for finalizing the transaction
 * @property internalDescription Internal description for debugging
 * @property emvApplications List of available EMV applications
 * @property transactionData Sensitive transaction data
 * @property signature Customer signature for signature-required transactions
 * @property fallbackHistory History of fallback attempts
 * @property switchFallbackResponseCode Response code from switch if fallback occurred
 * @property maskedPan Masked primary account number
 * @property askForTipOnCardMachine Whether to prompt for tip on the card machine
 * @property sdkTransactionId SDK-generated unique transaction identifier
 * @property transactionError Any error that occurred during transaction
 * @property tipAmountInCentsIncludedInAmount Tip amount included in the amount
 * @property paymentType Method used for payment
 * @property chargeResult Result of charging the payment
 * @property hasCompletedCommandDispatched Whether completion command was sent
 * @property metadata Additional key-value metadata for the transaction
 * @property createdTime ISO 8601 timestamp of transaction creation
 * @property progress Detailed progress state during processing
 * @property cancelRequest Error details if cancellation was requested
 * @property singleTapAndPin Single tap and PIN status
 *
 * @see ATransaction
 * @see TransactionState
 */
data class Transaction(
    override val amountInCents: Long,
    override val state: TransactionState,
    val transactionType: TransactionType,
    override val clientTransactionId: String,
    override val currency: OnoCurrency,
    override val initiatedBy: TransactionInitiator,
    override val switchTransactionId: String? = null,
    val type: PresentationMode? = null,
    val cardPresentationMode: CardPromptMode? = null,
    val authorizationTLV: SensitiveString? = null,
    override val onoTransactionResult: OnoTransactionResult? = null,
    val finalizationData: FinalizationData? = null,
    val internalDescription: String? = null,
    val emvApplications: List<String>? = null,
    val transactionData: SensitiveMap? = null,
    val signature: Signature? = null,
    val fallbackHistory: Set<FallbackEntry>? = null,
    val switchFallbackResponseCode: String? = null,
    val maskedPan: SensitiveString? = null,
    val askForTipOnCardMachine: Boolean = false,
    override val sdkTransactionId: String = uuidString(),
    override val transactionError: TransactionError? = null,
    override val tipAmountInCentsIncludedInAmount: Int = 0,
    override val paymentType: PaymentType = PaymentType.CARD,
    override val chargeResult: String? = null,
    val hasCompletedCommandDispatched: Boolean = false,
    override val metadata: Map<String, String>? = null,
    override val createdTime: String = DateTime().currentWithISO8601(),
    val progress: TransactionState? = null,
    val cancelRequest: ErrorDetails? = null,
    val singleTapAndPin: String? = null,
) : ATransaction() {

    /**
     * Checks if the transaction has reached a terminal state
     *
     * @return true if transaction is complete, false otherwise
     */
    override val isCompleted: Boolean get() = TransactionState.completedStates.contains(state)

    /**
     * Checks if the transaction can be aborted
     *
     * @return true if transaction can be aborted, false otherwise
     */
    override val isAbortable: Boolean get() =
        TransactionState.abortableStates.contains(state) ||
            state == TransactionState.STATELESS_PROCESSING && TransactionState.abortableStates.contains(progress)

    /**
     * Checks if the transaction is currently busy
     *
     * @return true if transaction is in a busy state, false otherwise
     */
    override val isBusy: Boolean get() = TransactionState.busyStates.contains(state)

    /**
     * Checks if the transaction is in fallback mode or has completed
     *
     * @return true if in fallback or completed, false otherwise
     */
    fun isFallbackOrCompleted(): Boolean = isFallback() || isCompleted

    /**
     * Checks if the transaction is currently in fallback mode
     *
     * This is the case in the fallback state, or while initializing with a non-empty fallback history.
     *
     * @return true if in fallback mode, false otherwise
     */
    fun isFallback(): Boolean = state == TransactionState.FALLBACK ||
        (isInitializing() && !fallbackHistory.isNullOrEmpty())

    /**
     * Checks if the transaction is in an initialization state
     *
     * @return true if initializing, false otherwise
     */
    fun isInitializing(): Boolean = TransactionState.initializationStates.contains(state)

    /**
     * Gets the user-facing heading for the current transaction state
     *
     * @return Localized heading text
     */
    fun heading(): String =
        when (state) {
            // The when has no else branch, so every TransactionState value must be listed here.
            // Adding a state fails to compile until it gets a heading. Each branch pairs a
            // translation key with the default text passed to Translatable.
            TransactionState.PRESENT_CARD -> Translatable("present_card_heading", "Present Card").translated()
            TransactionState.READING_CARD -> Translatable("reading_card_heading", "Reading Card").translated()
            TransactionState.ENTER_PIN_FINAL, TransactionState.ENTER_PIN ->
                Translatable("enter_pin_heading", "Enter PIN").translated()
            // Intermediate states with no prompt of their own, including FALLBACK and
            // CARD_PRESENTED, all share the generic "Processing" heading.
            TransactionState.PROCESSING, TransactionState.STATELESS_PROCESSING, TransactionState.PROCESSING_ARPC,
            TransactionState.EMV_APP_SELECTED, TransactionState.FALLBACK, TransactionState.SIGNATURE_PROVIDED,
            TransactionState.SUBMITTING_SIGNATURE, TransactionState.SIGNATURE_SUBMITTED,
            TransactionState.CHECK_SWITCH_FALLBACK, TransactionState.CARD_PRESENTED ->
                Translatable("processing_heading", "Processing").translated()
            TransactionState.SELECT_EMV_APP ->
                Translatable("application_selection_heading", "Select Account").translated()
            TransactionState.AUTHORIZING -> Translatable("authorizing_heading", "Authorising").translated()
            TransactionState.ERROR -> Translatable("error_heading", "Error").translated()
            TransactionState.APPROVED -> Translatable("approved_heading", "Approved").translated()
            TransactionState.DECLINED -> Translatable("declined_heading", "Declined").translated()
            // GET_ONO_STATUS shares the starting heading with INITIALIZING and INITIALIZED.
            TransactionState.GET_ONO_STATUS, TransactionState.INITIALIZING, TransactionState.INITIALIZED ->
                Translatable("transaction_starting_heading", "Starting Transaction").translated()
            TransactionState.ABORTING -> Translatable("cancelling_heading", "Cancelling").translated()
            TransactionState.ABORTED -> Translatable("cancelled_heading", "Cancelled").translated()
            TransactionState.FINALIZING -> Translatable("finalizing_heading", "Finalising").translated()
            TransactionState.SIGNATURE_REQUIRED ->
                Translatable("signature_required_heading", "Signature Required").translated()
            TransactionState.UNKNOWN -> Translatable("unknown_heading", "Unknown").translated()
            TransactionState.TIP_AWAITING -> Translatable("tip_awaiting", "Awaiting tip").translated()
            TransactionState.TIP_COMPLETED -> Translatable("tip_completed", "Tip completed").translated()
        }

    /**
     * Gets a user-friendly description of the current transaction state
     *
     * @return User description or null if not applicable
     */
    override fun userDescription(): String? =
        when {
            // Branch order matters: a non-null transactionError overrides every state-specific
            // text, even in prompting states such as PRESENT_CARD or ENTER_PIN.
            transactionError != null -> transactionError.errorDetails.userDescription
            // A non-empty emvApplications list selects the on-app prompt. A null or empty list
            // selects the card-machine prompt.
            state == TransactionState.SELECT_EMV_APP ->
                if (emvApplications?.isNotEmpty() == true) UserDescriptions.SelectApplicationOnPosScreen.translated()
                else UserDescriptions.SelectApplicationOnCardMachine.translated()
            // This yields null when cardPresentationMode is null, so userDescription() can be null
            // in PRESENT_CARD.
            state == TransactionState.PRESENT_CARD ->
                UserDescriptions.presentCard(cardPresentationMode)
            state == TransactionState.ENTER_PIN -> UserDescriptions.EnterPin.translated()
            // A non-null internalDescription replaces the default stateless-processing text. This
            // branch sits before isBusy() so it wins even if this state also counts as busy.
            state == TransactionState.STATELESS_PROCESSING ->
                internalDescription ?: UserDescriptions.ProcessingTransactionOnCardMachine.translated()
            // Any remaining busy state falls back to the generic wait text. A non-busy state with
            // no error and no specific branch yields null.
            isBusy -> UserDescriptions.PleaseWait.translated()
            else -> null
        }

    /**
     * Gets internal description for debugging purposes
     *
     * @return Internal description or null
     */
    override fun internalDescription(): String? = internalDescription

    /**
     * Creates a sanitized copy of the transaction
     *
     * Clears the authorization TLV, finalization data and transaction data, and sanitizes the Ono transaction result.
     *
     * @return Sanitized transaction copy
     */
    fun sanitizeTransaction(): Transaction =
        this.copy(
            authorizationTLV = null,
            onoTransactionResult = onoTransactionResult?.sanitizedOnoTransactionResult(),
            finalizationData = null,
            transactionData = null,
        )

    /**
     * Checks if customer signature is required for this transaction
     *
     * A transaction requires signature if:
     * 1. The transaction result indicates approval
     * 2. The card requires signature
     *
     * @return true if signature is required, false otherwise
     */
    fun isSignatureRequired(): Boolean {
        // chargeResult is a raw string. It is parsed into a TransactionState, and a missing result
        // or a string that does not parse gives null, which is never APPROVED.
        val chargeState = this.onoTransactionResult?.chargeResult?.let { TransactionState.fromStringOrNull(it) }
        return if (chargeState == TransactionState.APPROVED) {
            // The == true comparison treats missing paymentInfo, missing cardInfo or a null
            // signatureRequired as no signature needed.
            this.onoTransactionResult?.paymentInfo?.cardInfo?.signatureRequired == true
        } else {
            // A declined, errored or unparsed charge never requires a signature, even if the card
            // asks for one.
            false
        }
    }

    /**
     * Payment-type specific debug information
     *
     * @return Map of debug information
     */
    override val paymentTypeSpecificDebugInfo: Map<String, Any?> get() = mapOf(
        "tipValueInTransactionAmount" to tipAmountInCentsIncludedInAmount,
        "transactionType" to transactionType.name,
        "cardPresentationMode" to type?.name,
        "cardPromptMode" to cardPresentationMode?.name,
        "finalizationState" to finalizationData?.finalizeState?.name,
        "internalDescription" to internalDescription?.replace("\n", " "),
        "userDescription" to userDescription(),
        "emvApplications" to emvApplications,
        "fallbackHistory" to fallbackHistory?.map { it.mappedInfo },
        "switchFallbackResponseCode" to switchFallbackResponseCode,
        "signature" to if (signature != null) "SIGNATURE PROVIDED" else null,
    )

    /**
     * Gets Ono-specific metadata
     *
     * @return Map of Ono metadata including tip amount
     */
    override fun onoMetaData(): Map<String, String?> =
        super.onoMetaData() +
            (OnoMetaDataKeys.TIP_AMOUNT_IN_CENTS.value to tipAmountInCentsIncludedInAmount.toString())

    /**
     * Creates a simplified string representation of the transaction
     *
     * @return Short transaction description
     */
    override fun toShortString(): String =
        "Tran($transactionType, $currency, $amountInCents, clientId=$clientTransactionId)"

    /**
     * User-facing transaction description templates
     */
    object UserDescriptions {
        /**
         * Each entry holds a translation key and its default English text. translated() is called
         * where a description is built, not when this object is initialised.
         */
        val PleaseWait = Translatable("onoSDK_please_wait", "Please wait")
        val EnterPin = Translatable("onoSDK_enter_pin", "Enter PIN")
        val SelectApplicationOnPosScreen =
            Translatable("onoSDK_application_selection_on_phone", "Select account on the app")
        val SelectApplicationOnCardMachine =
            Translatable("onoSDK_application_selection_on_card_machine", "Select account on the card machine")
        val ProcessingTransactionOnCardMachine =
            Translatable(
                "onoSDK_transaction_processing_check_card_machine",
                "Transaction processing, check card machine for details",
            )

        /**
         * There is no default prompt: a null mode returns null instead of a generic present-card
         * message.
         */
        fun presentCard(cardPresentationMode: CardPromptMode?): String? =
            cardPresentationMode?.let { CardPromptMode.describe(cardPresentationMode) }
    }

    companion object {
        /**
         * Fields excluded for PCI compliance
         */
        val EXCLUDED_FIELDS_FOR_PCI_COMPLIANCE = setOf("hashPan")

        const val SINGLE_TAP_AND_PIN_SUPPORTED = "supported"
        const val SINGLE_TAP_AND_PIN_RESPONSE = "response"
    }
}
