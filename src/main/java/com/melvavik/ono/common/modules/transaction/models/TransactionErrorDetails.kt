/*
 * Lists the specific transaction failures as a sealed hierarchy of ErrorDetails, where each
 * subclass either fixes its user-facing Translatable or takes one from the caller, and decides
 * what goes into debuggingInfo. Several build debuggingInfo as a map of named values, and
 * NotInExpectedState also extends toMap with state details. Because the class is sealed, a when
 * without an else branch must cover every subclass.
 */
package com.melvavik.ono.common.modules.transaction.models

import com.melvavik.ono.common.models.Translatable
import com.melvavik.ono.common.models.rem
import com.melvavik.ono.common.modules.transaction.enums.ATransactionState
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.utils.Messages

/**
 * The concrete error types that can occur during a transaction
 */
sealed class TransactionErrorDetails(userDescription: Translatable, debuggingInfo: Any?) :
    ErrorDetails(userDescription, debuggingInfo) {

    /**
     * This deprecated QR case has a fixed message, and debuggingInfo has no default, so it must be
     * passed, even as null.
     */
    @Deprecated("QR payments are no longer supported, this will be removed on release v2.1.0")
    class CancellingQrTransaction(debuggingInfo: Any?) :
        TransactionErrorDetails(Messages.Error.GOT_QR_FOR_CANCELLED_TRANSACTION, debuggingInfo)

    /**
     * Uses the fixed TRANSACTION_CANCELLED text and carries whatever the caller passes, unchanged,
     * as debuggingInfo.
     */
    class ChargeCancelled(debuggingInfo: Any?) :
        TransactionErrorDetails(Messages.Error.TRANSACTION_CANCELLED, debuggingInfo)

    /**
     * The user description comes from applying rem to the nullable charge message and
     * TRANSACTION_DECLINED, and the same raw message is also kept as debuggingInfo.
     */
    class ChargeDeclined(chargeResultMessage: String?) : TransactionErrorDetails(
        chargeResultMessage.rem(Messages.Error.TRANSACTION_DECLINED),
        chargeResultMessage
    )

    /**
     * Built like ChargeDeclined, but debuggingInfo is fixed to null, so the raw charge message is
     * not stored as debugging data.
     */
    class ChargeError(chargeResultMessage: String?) : TransactionErrorDetails(
        chargeResultMessage.rem(Messages.Error.TRANSACTION_CHARGE_ERROR),
        null
    )

    /**
     * Has the same shape as ChargeDeclined with TRANSACTION_REVERSED, and keeps the raw message as
     * debuggingInfo.
     */
    class ChargeReversed(chargeResultMessage: String?) : TransactionErrorDetails(
        chargeResultMessage.rem(Messages.Error.TRANSACTION_REVERSED),
        chargeResultMessage
    )

    /**
     * Here chargeResult stays readable as a public property; it feeds the message builder, and
     * debuggingInfo is null.
     */
    @Suppress("ClassName")
    @Deprecated("QR payments are no longer supported, this will be removed on release v2.1.0")
    class ConfirmedUnApprovedCharge(val chargeResult: String?) :
        TransactionErrorDetails(Messages.Error.confirmationResponseForUnapprovedCharge(chargeResult), null)

    /**
     * The data required to finalize the transaction is missing
     */
    class FinalizationDataMissing(debuggingInfo: Any?) : TransactionErrorDetails(
        Messages.Error.NO_FINALIZATION_DATA,
        debuggingInfo
    )
    /**
     * The caller's reason becomes the user description, so the text is chosen at the call site.
     */
    class FinalizationRetryError(
        reason: Translatable,
        debuggingInfo: Any?
    ) : TransactionErrorDetails(
        reason,
        debuggingInfo
    )

    /**
     * We were expecting one state and got another
     */
    class IncorrectTerminalState(
        userDescription: Translatable,
        debuggingInfo: Any? = null
    ) : TransactionErrorDetails(
        userDescription,
        debuggingInfo
    )

    /**
     * The description and debuggingInfo both come from the caller, and neither has a default.
     */
    class IntentionallyFailedTransaction(
        userDescription: Translatable,
        debuggingInfo: Any?
    ) : TransactionErrorDetails(
        userDescription,
        debuggingInfo
    )

    /**
     * We did not get the authorization response required to be able to start a transaction
     */
    class NoAuthResponse(debuggingInfo: Any?) : TransactionErrorDetails(
        Messages.Error.NO_AUTHORIZATION_RESPONSE,
        debuggingInfo
    )

    /**
     * Uses the same pass-through shape as IntentionallyFailedTransaction, with no fixed message.
     */
    class NoTerminal(
        userDescription: Translatable,
        debuggingInfo: Any?
    ) : TransactionErrorDetails(
        userDescription,
        debuggingInfo
    )

    /**
     * When the store is in a state, but it is not the state required to do what the user is trying to do
     */
    class NotInExpectedState(
        val currentState: ATransactionState?,
        val expectedStates: Set<ATransactionState>,
        val causeAction: Action,
        debuggingInfo: Any? = null
    ) : TransactionErrorDetails(
        Messages.Error.TRANSACTION_NOT_IN_EXPECTED_STATE,
        debuggingInfo
    ) {
        // Entries are appended after super.toMap(), so these keys replace same-named base keys.
        // States named A and B give "A, B", an empty set gives "", and a null currentState maps to
        // null.
        override fun toMap(): Map<String, Any?> = super.toMap() + mapOf(
            "currentState" to currentState?.name,
            "expectedStates" to expectedStates.joinToString { it.name },
            "causeAction" to causeAction.fullToString()
        )
    }

    /**
     * We were expecting to have a terminal during the "in transaction" state
     * But the terminal was null
     */
    class NullTerminalMidTran(
        state: ATransactionState?,
        message: Translatable? = null
    ) : TransactionErrorDetails(
        message ?: Messages.Error.TRANSACTION_TERMINATED,
        mapOf("occurredWhenInState" to state)
    )

    /**
     * debuggingInfo defaults to null, so this can be created with no arguments.
     */
    @Deprecated("QR payments are no longer supported, this will be removed on release v2.1.0")
    class QrTransactionRejected(debuggingInfo: Any? = null) : TransactionErrorDetails(
        Messages.Error.QR_TRANSACTION_REJECTED,
        debuggingInfo
    )

    /**
     * Has a fixed message for quitting the authorization retry prompt; QuitFinalizationRetryByUser
     * covers the finalization prompt.
     */
    class QuitAuthorizationRetryByUser(debuggingInfo: Any?) : TransactionErrorDetails(
        Messages.Error.USER_CHOSE_QUIT_ON_AUTHORIZATION_RETRY_PROMPT,
        debuggingInfo
    )

    /**
     * Differs from QuitAuthorizationRetryByUser only in its message.
     */
    class QuitFinalizationRetryByUser(debuggingInfo: Any?) : TransactionErrorDetails(
        Messages.Error.USER_CHOSE_QUIT_ON_FINALIZATION_RETRY_PROMPT,
        debuggingInfo
    )

    /**
     * Has a fixed RETRY_OR_VOID_PROMPT_TIMEOUT message, and debuggingInfo must be passed
     * explicitly.
     */
    class RetryPromptTimeout(debuggingInfo: Any?) : TransactionErrorDetails(
        Messages.Error.RETRY_OR_VOID_PROMPT_TIMEOUT,
        debuggingInfo
    )

    /**
     * Has a fixed message, and callers add context only through debuggingInfo.
     */
    class SignatureCaptureCancelled(debuggingInfo: Any?) : TransactionErrorDetails(
        Messages.Error.UNABLE_TO_REVERSE_TRANSACTION_SIGNATURE_CAPTURE_CANCELLED,
        debuggingInfo
    )

    /**
     * No signature was provided for the transaction
     */
    class SignatureMissing(debuggingInfo: Any? = null) : TransactionErrorDetails(
        Messages.Error.NO_SIGNATURE_PROVIDED,
        debuggingInfo
    )

    /**
     * releaseTerminal is a public property callers can branch on, and it is also the only entry in
     * debuggingInfo; for example, true yields {releaseTerminal=true}.
     */
    class StartTransactionFailed(
        val releaseTerminal: Boolean,
        userDescription: Translatable
    ) : TransactionErrorDetails(
        userDescription,
        mapOf("releaseTerminal" to releaseTerminal)
    )

    /**
     * The caller supplies the description and may omit debuggingInfo.
     */
    class TerminalKeyError(
        userDescription: Translatable,
        debuggingInfo: Any? = null,
    ) : TransactionErrorDetails(
        userDescription,
        debuggingInfo
    )

    /**
     * Takes a pass-through description and a required debuggingInfo.
     */
    class TransactionAborted(
        userDescription: Translatable,
        debuggingInfo: Any?
    ) : TransactionErrorDetails(
        userDescription,
        debuggingInfo
    )

    /**
     * The caller chooses the text, and debuggingInfo defaults to null.
     */
    class TransactionBodyMissing(
        userDescription: Translatable,
        debuggingInfo: Any? = null
    ) : TransactionErrorDetails(
        userDescription,
        debuggingInfo
    )

    /**
     * A transaction is already in flight
     */
    class TransactionInflight(val transaction: ATransaction) : TransactionErrorDetails(
        Messages.Error.TRANSACTION_INFLIGHT,
        mapOf("inflightTransaction" to transaction)
    )

    /**
     * Has a fixed message with a required debuggingInfo.
     */
    class TransactionInfoMissing(debuggingInfo: Any?) : TransactionErrorDetails(
        Messages.Error.TRANSACTION_INFO_MISSING,
        debuggingInfo
    )

    /**
     *  A transaction was expected but none was found
     */
    class TransactionNull(
        userDescription: Translatable,
        debuggingInfo: Any?
    ) : TransactionErrorDetails(
        userDescription,
        debuggingInfo
    )

    /**
     * debuggingInfo defaults to null, so this can be raised without context.
     */
    class TransactionStuckInPendingState(debuggingInfo: Any? = null) : TransactionErrorDetails(
        Messages.Error.TRANSACTION_STUCK_IN_PENDING_STATE,
        debuggingInfo
    )

    /**
     * Deprecated QR confirmation failure with a fixed message.
     */
    @Deprecated("QR payments are no longer supported, this will be removed on release v2.1.0")
    class UnableToConfirm(debuggingInfo: Any?) : TransactionErrorDetails(
        Messages.Error.CONFIRMATION_FAILED,
        debuggingInfo
    )

    /**
     * Deprecated QR rejection failure and the counterpart of UnableToConfirm.
     */
    @Deprecated("QR payments are no longer supported, this will be removed on release v2.1.0")
    class UnableToReject(debuggingInfo: Any?) : TransactionErrorDetails(
        Messages.Error.REJECTION_FAILED,
        debuggingInfo
    )

    /**
     * We did not understand the result of the terminal charge
     */
    class UnhandledChargeResult(
        chargeResult: String?,
        chargeResultMessage: String?
    ) : TransactionErrorDetails(
        Messages.Error.unknownChargeResult(chargeResult, chargeResultMessage),
        mapOf(
            "chargeResult" to chargeResult,
            "chargeResultMessage" to chargeResultMessage
        )
    )

    /**
     * Shares its simple name with Unclassified.Unknown, but TransactionError.errorName keeps the
     * outer class, giving TransactionErrorDetails.Unknown versus Unclassified.Unknown.
     */
    class Unknown(
        userDescription: Translatable,
        debuggingInfo: Any?
    ) : TransactionErrorDetails(
        userDescription,
        debuggingInfo
    )
}
