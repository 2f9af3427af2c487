package com.melvavik.ono.common.modules.transaction.enums

import com.melvavik.ono.common.modules.transaction.ChargeResult

/**
 * This enum is used to store possible transaction states.
 */
public enum class TransactionState(override val postToCoreApprovedApi: Boolean = false) : ATransactionState {
    /**
     * This transaction is waiting for the user to enter a tip amount.
     */
    TIP_AWAITING,
    /**
     * The transaction tip has been entered.
     */
    TIP_COMPLETED,
    /**
     * It sends a request to the server, in order to determine the status of the phone / device.
     */
    GET_ONO_STATUS,
    /**
     * Device is ready to start a new transaction.
     */
    INITIALIZED,
    /**
     * Device is initializing.
     */
    INITIALIZING,
    /**
     * Transaction is processing whilst awaiting server approval.
     */
    AUTHORIZING,
    /**
     * Transaction is processing ARPC response.
     */
    PROCESSING_ARPC,
    /**
     * Final transaction processing.
     */
    FINALIZING,
    /**
     * Device is waiting for client to present card.
     */
    PRESENT_CARD,
    /**
     * Card presented.
     */
    CARD_PRESENTED,
    /**
     * Device is reading card.
     */
    READING_CARD,
    /**
     * Multiple EMV applications detected; waiting for client to select the appropriate one.
     */
    SELECT_EMV_APP,
    /**
     * EMV application selected.
     */
    EMV_APP_SELECTED,
    /**
     * User is requested to enter PIN.
     */
    ENTER_PIN,
    /**
     * Requesting pin final.
     */
    ENTER_PIN_FINAL,
    /**
     * Processing transaction.
     */
    PROCESSING,
    /**
     * Stateless data now being loaded and transaction flow being spawned
     */
    STATELESS_PROCESSING,
    /**
     * Checking switch settings to see if fallback to mag-stripe is possible.
     */
    CHECK_SWITCH_FALLBACK,
    /**
     * Fallback to mag-stripe.
     */
    FALLBACK,
    /**
     * Cancelling current transaction.
     */
    ABORTING,
    /**
     * Transaction was aborted / cancelled.
     */
    ABORTED,
    /**
     * Transaction aborted due to transaction pre-auth or other error
     */
    ERROR,
    /**
     * Transaction declined.
     */
    DECLINED,
    /**
     * Transaction approved.
     */
    APPROVED(postToCoreApprovedApi = true),
    /**
     * Signature required from user on-phone
     */
    SIGNATURE_REQUIRED,
    /**
     * Signature provided by user on-phone
     */
    SIGNATURE_PROVIDED,
    /**
     * Signature is being submitted to the server
     */
    SUBMITTING_SIGNATURE,
    /**
     * Signature has been submitted by user
     */
    SIGNATURE_SUBMITTED,

    /**
     * Unknown transaction state.
     */
    UNKNOWN;

    companion object {

        /**
         * Certain discrete states during the transaction lifecycle that we want to know about
         */
        val initializationStates = setOf(
            GET_ONO_STATUS,
            INITIALIZED,
            INITIALIZING,
        )
        /**
         * Only APPROVED sets postToCoreApprovedApi. Because declinedStates subtracts APPROVED, it
         * holds ERROR, ABORTED and DECLINED, so errors and aborts count as declined.
         */
        val completedStates = setOf(ERROR, ABORTED, APPROVED, DECLINED)
        val declinedStates = completedStates - APPROVED
        val pinEntryStates = setOf(ENTER_PIN, ENTER_PIN_FINAL)
        val awaitingUserInput = pinEntryStates + setOf(TIP_AWAITING, PRESENT_CARD, SELECT_EMV_APP, SIGNATURE_REQUIRED)
        /**
         * Built by subtraction, so any new entry lands here unless it is added to completedStates
         * or awaitingUserInput.
         */
        val busyStates = entries - completedStates - awaitingUserInput
        val finalizingStates = setOf(FINALIZING, SUBMITTING_SIGNATURE)

        /**
         * Repeats of completed and finalizing states do no harm because the result is a set.
         */
        val nonAbortableStates = completedStates + finalizingStates +
            setOf(
                PROCESSING_ARPC,
                AUTHORIZING,
                PROCESSING,
                STATELESS_PROCESSING,
                APPROVED,
                DECLINED,
                ERROR,
                ABORTED,
                ABORTING,
                SIGNATURE_PROVIDED,
                SUBMITTING_SIGNATURE,
                SIGNATURE_SUBMITTED,
            )

        val signatureStates = setOf(
            SIGNATURE_REQUIRED,
            SIGNATURE_PROVIDED,
            SUBMITTING_SIGNATURE,
            SIGNATURE_SUBMITTED,
        )

        /**
         * The complement of nonAbortableStates, so ENTER_PIN, PRESENT_CARD and any new entry are
         * abortable unless listed above.
         */
        val abortableStates = entries.toSet() - nonAbortableStates

        /**
         * Feeds fallbackEnabledStates and is subtracted from statesRequiringBackgroundVoid.
         */
        val preAuthorizationSteps = setOf(
            TIP_AWAITING,
            TIP_COMPLETED,
            INITIALIZED,
            GET_ONO_STATUS,
            INITIALIZING,
            TIP_COMPLETED,
            PRESENT_CARD,
            CARD_PRESENTED,
            READING_CARD,
            SELECT_EMV_APP,
            EMV_APP_SELECTED,
            ENTER_PIN,
            ENTER_PIN_FINAL,
        )

        /**
         * Not derived from other sets, so new states must be added here by hand.
         */
        val transactionUpdateStates = setOf(
            PRESENT_CARD,
            SELECT_EMV_APP,
            ENTER_PIN,
            ENTER_PIN_FINAL,
            AUTHORIZING,
            PROCESSING,
            FINALIZING,
            SIGNATURE_REQUIRED,
            STATELESS_PROCESSING,
        )

        /**
         * CHECK_SWITCH_FALLBACK is included but FALLBACK is not.
         */
        val fallbackEnabledStates = preAuthorizationSteps + CHECK_SWITCH_FALLBACK
        /**
         * The operators run left to right, so SIGNATURE_REQUIRED is removed with awaitingUserInput
         * and then added back by the final plus. AUTHORIZING, FALLBACK, ABORTING and UNKNOWN stay
         * in.
         */
        val statesRequiringBackgroundVoid = entries.toSet() - completedStates - awaitingUserInput - preAuthorizationSteps + SIGNATURE_REQUIRED

        /**
         * The ChargeResult aliases are checked before names, mapping to APPROVED and ABORTED.
         * Other strings match names case-insensitively, and unmatched ones give null, not UNKNOWN.
         */
        public fun fromStringOrNull(string: String): TransactionState? {
            return when {
                string.equals(ChargeResult.CHARGE_APPROVED_CONFIRMED.value, ignoreCase = true) -> APPROVED
                string.equals(ChargeResult.CHARGE_CANCELLED.value, ignoreCase = true) -> TransactionState.ABORTED
                else -> entries.firstOrNull { it.name.equals(string, ignoreCase = true) }
            }
        }
    }
}
