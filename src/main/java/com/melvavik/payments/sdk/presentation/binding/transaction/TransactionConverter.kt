/*
 * Converts transaction models from the Ono transaction module and from the shared API transaction
 * model into the SDK's TransactionBinding and PaymentResult values. fromData handles live
 * transactions: it first overwrites the shared YocoSDK.receiptInfo, then builds a binding only
 * when the input is a Transaction. The lookup functions turn a list of API transactions, or a
 * single OnoTransactionLookupResult, into PaymentResult values, and can also turn a lookup result
 * into a finished binding. Wherever receipt info carries an amount it takes precedence, and the
 * transaction's own amount is the fallback.
 */
package com.melvavik.payments.sdk.presentation.binding.transaction

import com.melvavik.ono.common.modules.transaction.ChargeResult
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.modules.transaction.models.ATransaction
import com.melvavik.ono.common.modules.transaction.models.OnoReceiptInfo
import com.melvavik.ono.common.modules.transaction.models.OnoTransactionLookupResult
import com.melvavik.ono.common.modules.transaction.models.Transaction
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.data.YocoStaff
import com.melvavik.payments.sdk.data.enums.PaymentType
import com.melvavik.payments.sdk.data.enums.SupportedCurrency
import com.melvavik.payments.sdk.data.result.PaymentResult
import com.melvavik.payments.sdk.data.result.ReceiptInfo
import com.melvavik.payments.sdk.extensions.toMinorUnits

object TransactionConverter {
    fun fromData(transaction: ATransaction) : ATransactionBinding? {
        // Every call replaces the shared YocoSDK.receiptInfo, even when the input is not a
        // Transaction and null is returned. A missing receiptInfo is converted from a default
        // OnoReceiptInfo instead.
        YocoSDK.receiptInfo = ReceiptInfo.fromOnoReceiptInfo(transaction.receiptInfo ?: OnoReceiptInfo())

        return when (transaction) {
            is Transaction -> {
                cardTransactionBindingFromData(transaction)
            }
            else -> {
                // Any other ATransaction subtype yields no binding, so callers must handle null.
                null
            }
        }
    }

    /**
     * Copies the transaction's amounts, state flags and display data into a new binding,
     * preferring receipt amounts over transaction amounts where the receipt has them.
     */
    private fun cardTransactionBindingFromData(transaction: Transaction): TransactionBinding {
        val receiptInfo = ReceiptInfo.fromOnoReceiptInfo(transaction.receiptInfo ?: OnoReceiptInfo())
        val binding = TransactionBinding()
        binding.clientTransactionId = transaction.clientTransactionId
        // For example, a receipt finalAmountInCents of 1100 with a transaction amount of 1000
        // gives a total of 1100. Without a receipt final amount, the total falls back to 1000.
        binding.totalInCents = receiptInfo.finalAmountInCents ?: transaction.amountInCents
        binding.amountInCents = receiptInfo.amountInCents ?: transaction.amountInCents
        // Falls back to the tip already included in the transaction amount.
        binding.tipInCents = receiptInfo.tipInCents ?: transaction.tipAmountInCentsIncludedInAmount
        binding.state = transaction.state
        binding.currency = transaction.currency
        binding.cardPresentationMode = transaction.cardPresentationMode
        binding.type = transaction.type
        binding.paymentType = transaction.paymentType
        binding.userDescription = transaction.userDescription()
        // The waiting flag comes from the binding's own check, so the binding must exist before
        // this step.
        binding.waitingForInsertOrSwipe = binding.isWaitingForInsertionOrSwipe(transaction)
        binding.isCompleted = transaction.isCompleted
        // Abortable only when the transaction allows it and is not already in the ABORTING state.
        binding.isAbortable = transaction.isAbortable && transaction.state != TransactionState.ABORTING
        binding.isBusy = transaction.isBusy
        binding.receiptInfo = receiptInfo
        binding.errorDetails = transaction.transactionError?.errorDetails
        binding.progress = transaction.progress
        return binding
    }

    /**
     * Maps each API transaction independently, so an empty list gives an empty list.
     */
    fun paymentResultFromTransactionLookupData(transactions: List<com.melvavik.shared.data.api.transaction.Transaction>): List<PaymentResult> {
        return transactions.map { paymentResultFromTransactionLookupData(it) }
    }

    /**
     * Builds a card PaymentResult from an API transaction whose amount includes the tip. Missing
     * optional card-processing fields become null on the receipt.
     */
    private fun paymentResultFromTransactionLookupData(transaction: com.melvavik.shared.data.api.transaction.Transaction) : PaymentResult {
        return PaymentResult(
            clientTransactionId = transaction.clientTransactionUUID ?: "",
            amountInCents = transaction.tipAmount?.let {
                // The pre-tip amount is amount minus tip, e.g. 50.00 and a tip of 5.00 leave 45.00
                // before toMinorUnits. With no tip, the full amount is used.
                transaction.amount.subtract(it).toMinorUnits()
            } ?: transaction.amount.toMinorUnits(),
            tipInCents = transaction.tipAmount?.toMinorUnits()?.toInt() ?: 0,
            finalAmountInCents = transaction.amount.toMinorUnits(),
            currency = SupportedCurrency.valueOf(transaction.currency?.let {
                // A null currency, or a code that OnoCurrency.value does not resolve, defaults to
                // ZAR. The resulting name must also exist in SupportedCurrency, or valueOf throws
                // IllegalArgumentException.
                OnoCurrency.value(it)?.name
            } ?: OnoCurrency.ZAR.name),
            paymentType = PaymentType.CARD,
            staffMember = transaction.user?.let {
                // The staff number is staffId with the "businessUUID:" prefix removed, e.g.
                // "b1:42" with businessUUID "b1" becomes "42". A null staffId gives an empty
                // string.
                YocoStaff(
                    name = it.fullName,
                    staffNumber = it.staffId?.replace("${it.businessUUID}:", "") ?: ""
                )
            },
            userInfo = null,
            errorMessage = null,
            receiptInfo = ReceiptInfo(
                amountInCents = transaction.tipAmount?.let {
                    // Repeats the pre-tip calculation so the receipt amounts match the result
                    // amounts.
                    transaction.amount.subtract(it).toMinorUnits()
                } ?: transaction.amount.toMinorUnits(),
                tipInCents = transaction.tipAmount?.toMinorUnits()?.toInt() ?: 0,
                finalAmountInCents = transaction.amount.toMinorUnits(),
                type = PaymentType.CARD,
                state = transaction.transactionState,
                statusText = transaction.payworksTransaction?.processingInfo?.transaction?.stateCode,
                paymentScheme = transaction.payworksTransaction?.scheme,
                maskedAccountNumber = transaction.payworksTransaction?.maskedCard,
                authorizationCode = transaction.payworksTransaction?.processingInfo?.clearing?.isoResponseCode,
                transactionIdentifier = transaction.payworksTransaction?.transactionIdentifier,
                authorizationIdentifier = transaction.payworksTransaction?.processingInfo?.clearing?.authorizationId,
                merchantIdentifier = transaction.payworksTransaction?.clearingMerchantId,
                terminalIdentifier = transaction.payworksTransaction?.clearingTerminalId,
                entryMode = null,
                applicationIdentifier = transaction.payworksTransaction?.processingInfo?.emv?.applicationId,
                cardholderVerificationResult = transaction.payworksTransaction?.processingInfo?.card?.cardholderVerificationMethod,
                retrievalReferenceNumber = transaction.payworksTransaction?.processingInfo?.clearing?.retrievalReferenceNumber,
                printForMerchantAndCustomer = null,
                requiresSignature = false,
                signatureText = null,
                expiryYear = null,
                expiryMonth = null,
                transactionTime = transaction.payworksTransaction?.processingInfo?.transaction?.transactionTime,
                applicationName = transaction.payworksTransaction?.processingInfo?.emv?.applicationName,
                currency = transaction.currency
            ),
            transactionId = transaction.uuid
        )
    }

    /**
     * Returns null for a null lookup result or a blank clientTransactionId. Otherwise receipt
     * amounts override the lookup amount, and the tip defaults to 0.
     */
    fun paymentResultFromTransactionLookupData(transaction: OnoTransactionLookupResult?) : PaymentResult? {
        return transaction?.let {
            // A missing receiptInfo is converted from a default OnoReceiptInfo, so the amount
            // fields fall back to the lookup's own amountInCents.
            val receiptInfo = ReceiptInfo.fromOnoReceiptInfo(transaction.receiptInfo ?: OnoReceiptInfo())
            if (transaction.clientTransactionId.isNullOrBlank()) {
                null
            }
            else {
                PaymentResult(
                    clientTransactionId = transaction.clientTransactionId,
                    amountInCents = receiptInfo.amountInCents?.toLong() ?: it.amountInCents,
                    tipInCents = receiptInfo.tipInCents?.toInt() ?: 0,
                    finalAmountInCents = receiptInfo.finalAmountInCents?.toLong() ?: it.amountInCents,
                    currency = SupportedCurrency.valueOf(it.currency.name),
                    paymentType = PaymentType.from(it.paymentType),
                    staffMember = null,
                    userInfo = null,
                    errorMessage = transaction.errorDetails?.userDescription,
                    receiptInfo = receiptInfo,
                    transactionId = it.switchTransactionId
                )
            }
        }
    }

    /**
     * Builds a finished binding from a lookup result, using the same null rules and amount
     * precedence as the PaymentResult lookup conversion.
     */
    fun bindingFromTransactionLookupData(transaction: OnoTransactionLookupResult?): ATransactionBinding? {
        return transaction?.let {
            if (transaction.clientTransactionId.isNullOrBlank()) {
                null
            }
            else {
                val receiptInfo =
                        ReceiptInfo.fromOnoReceiptInfo(it.receiptInfo ?: OnoReceiptInfo())
                TransactionBinding().apply {
                    clientTransactionId = transaction.clientTransactionId
                    amountInCents = receiptInfo.amountInCents ?: it.amountInCents
                    tipInCents = receiptInfo.tipInCents ?: 0
                    totalInCents = receiptInfo.finalAmountInCents ?: it.amountInCents
                    currency = it.currency
                    paymentType = it.paymentType
                    // Only CHARGE_APPROVED_CONFIRMED maps to APPROVED. Reversed, pending and
                    // unconfirmed approved charges all map to ERROR, and cancelled maps to
                    // ABORTED.
                    state = when (it.chargeResult) {
                        ChargeResult.CHARGE_APPROVED_CONFIRMED -> TransactionState.APPROVED
                        ChargeResult.CHARGE_DECLINED -> TransactionState.DECLINED
                        ChargeResult.CHARGE_ERROR -> TransactionState.ERROR
                        ChargeResult.CHARGE_REVERSED -> TransactionState.ERROR
                        ChargeResult.CHARGE_PENDING -> TransactionState.ERROR
                        ChargeResult.CHARGE_APPROVED -> TransactionState.ERROR
                        ChargeResult.CHARGE_CANCELLED -> TransactionState.ABORTED
                    }
                    // Whatever the charge result, the binding is marked completed, not abortable
                    // and not busy.
                    isCompleted = true
                    isAbortable = false
                    isBusy = false
                    // The this qualifier is needed because the local receiptInfo shadows the
                    // binding's property inside apply.
                    this.receiptInfo = receiptInfo
                }
            }
        }
    }
}
