/*
 * Builds the data printed on a payment receipt from a transaction and, when present, the processor
 * result attached to it. fromOnoTransaction first maps that result through
 * fromOnoTransactionResult, or starts from an all-null receipt when there is none. It then
 * overlays values from the transaction itself. Amount, tip, state and signature text always come
 * from the transaction. Time, type, paid amount and currency come from the transaction only where
 * the result left them null.
 */
package com.melvavik.ono.common.modules.transaction.models

import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.enums.PanEntryMode
import com.melvavik.ono.common.modules.transaction.enums.PaymentType
import com.melvavik.ono.common.modules.transaction.enums.TransactionState

/**
 * Every field is nullable with a null default, so an empty instance can serve as a base for copy.
 */
data class OnoReceiptInfo(
    val amountInCents: Long? = null,
    val paidInCents: Long? = null,
    val tipInCents: Int? = null,
    val type: PaymentType? = null,
    val state: String? = null,
    val paymentScheme: String? = null,
    val maskedAccountNumber: SensitiveString? = null,
    val expiryYear: SensitiveString? = null,
    val expiryMonth: SensitiveString? = null,
    val authorizationCode: String? = null,
    val transactionIdentifier: String? = null,
    val authorizationIdentifier: String? = null,
    val merchantIdentifier: String? = null,
    val terminalIdentifier: String? = null,
    val entryMode: PanEntryMode? = null,
    val applicationIdentifier: String? = null,
    val cardholderVerificationResult: String? = null,
    val retrievalReferenceNumber: String? = null,
    val printForMerchantAndCustomer: Boolean? = null,
    val requiresSignature: Boolean? = null,
    val statusText: String? = null,
    val signatureText: String? = null,
    val transactionTime: String? = null,
    val applicationName: String? = null,
    val currency: OnoCurrency? = null
) {

    companion object {

        fun fromOnoTransaction(transaction: ATransaction): OnoReceiptInfo {
            // The mapping runs only when the transaction carries a result; otherwise the value is
            // null.
            val stateFromOnoTransaction = transaction.onoTransactionResult?.let(::fromOnoTransactionResult)

            // With no result, requiresSignature is null here, so the signature text below can only
            // be SIGNED_ON_GLASS or NOT_REQUIRED.
            val modeFromOnoTransaction = stateFromOnoTransaction ?: OnoReceiptInfo()

            // Branch order matters: a captured on-glass signature wins even when the card also
            // asks for one. An ATransaction that is not a Transaction always skips the first
            // branch.
            val signatureText = when {
                (transaction as? Transaction)?.signature != null -> SIGNED_ON_GLASS
                modeFromOnoTransaction.requiresSignature == true -> SIGN_ON_RECEIPT
                else -> NOT_REQUIRED
            }

            // The amount excludes the tip. For example, 1200 with a 200 tip gives amount 1000 and
            // tip 200. Paid falls back to 1200 only if the result gave none. When a result exists,
            // its paidInCents equals its own amount and is kept. State is always replaced by the
            // transaction's state, discarding the one derived from chargeResult.
            return modeFromOnoTransaction.copy(
                amountInCents = (transaction.amountInCents - transaction.tipAmountInCentsIncludedInAmount),
                tipInCents = transaction.tipAmountInCentsIncludedInAmount,
                state = transaction.state.name,
                signatureText = signatureText,
                transactionTime = modeFromOnoTransaction.transactionTime ?: transaction.createdTime,
                type = modeFromOnoTransaction.type ?: transaction.paymentType,
                paidInCents = modeFromOnoTransaction.paidInCents ?: transaction.amountInCents,
                currency = modeFromOnoTransaction.currency ?: transaction.currency
            )
        }

        /**
         * Amount and paid both take the result's amount, and the tip is fixed at 0. Receipts are
         * always marked for both merchant and customer. A missing card info yields
         * requiresSignature false. A chargeResult that TransactionState cannot parse leaves state
         * null.
         */
        fun fromOnoTransactionResult(onoTransactionResult: OnoTransactionResult): OnoReceiptInfo {
            val onoCardInfo = onoTransactionResult.paymentInfo?.cardInfo
            val onoCard = onoCardInfo?.card
            return OnoReceiptInfo(
                amountInCents = onoTransactionResult.amountInCents,
                paidInCents = onoTransactionResult.amountInCents,
                tipInCents = 0,
                type = onoTransactionResult.paymentInfo?.paymentType(),
                state = TransactionState.fromStringOrNull(onoTransactionResult.chargeResult)?.name,
                paymentScheme = onoTransactionResult.paymentInfo?.paymentScheme(),
                maskedAccountNumber = onoTransactionResult.paymentInfo?.maskedCardNumber(),
                expiryYear = onoCard?.expiryYear,
                expiryMonth = onoCard?.expiryMonth,
                authorizationCode = onoTransactionResult.isoResponseCode,
                transactionIdentifier = onoTransactionResult.switchTransactionId,
                authorizationIdentifier = onoTransactionResult.paymentInfo?.authorizationId(),
                merchantIdentifier = onoTransactionResult.paymentInfo?.clearingMerchantId(),
                terminalIdentifier = onoTransactionResult.paymentInfo?.clearingTerminalId(),
                entryMode = onoTransactionResult.paymentInfo?.panEntryMode(),
                applicationIdentifier = onoTransactionResult.paymentInfo?.applicationIdentifier(),
                cardholderVerificationResult = onoTransactionResult.paymentInfo?.cardholderVerificationResult(),
                retrievalReferenceNumber = onoTransactionResult.paymentInfo?.retrievalReferenceNumber(),
                printForMerchantAndCustomer = true,
                requiresSignature = onoCardInfo?.signatureRequired ?: false,
                statusText = onoTransactionResult.errorMessage,
                transactionTime = onoTransactionResult.transactionTime,
                applicationName = onoCardInfo?.applicationName,
                currency = onoTransactionResult.currency
            )
        }

        /**
         * These three strings are the only values fromOnoTransaction assigns to signatureText.
         */
        const val SIGNED_ON_GLASS = "SIGNED ON GLASS"
        const val SIGN_ON_RECEIPT = "SIGN ON THE PAPER RECEIPT"
        const val NOT_REQUIRED = "NOT REQUIRED"
    }
}
