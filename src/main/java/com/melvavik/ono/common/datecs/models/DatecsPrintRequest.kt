/*
 * Converts a generic print request into a serializable receipt model for a Datecs printer and
 * exposes it as a string-keyed map. fromOnoPrintRequest is the only entry point. It reads only the
 * receipt variant of OnoPrintRequest and copies its fields into a DatecsPrintRequest with a nested
 * ReceiptData. Callers then read mappedInfo, which flattens the outer fields and the nested
 * receipt's own map into one structure.
 */
package com.melvavik.ono.common.datecs.models

import com.melvavik.ono.common.localisation.Localise
import com.melvavik.ono.common.models.OnoPrintRequest
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.enums.TransactionType
import kotlinx.serialization.Serializable

@Serializable
data class DatecsPrintRequest(
    val paymentType: String? = null,
    val processorTransactionId: String? = null,
    val state: String? = null,
    val date: String? = null,
    val paidInCents: Long? = null,
    val displayAmount: String? = null,
    val maskedPan: String? = null,
    val scheme: String? = null,
    val isoResponseCode: String? = null,
    val currency: OnoCurrency? = null,
    val receiptInfo: ReceiptData? = null
) {
    /**
     * The key for paidInCents is "amountInCents". Currency is not included in this map; it is used
     * only to build displayAmount. receiptInfo becomes a nested map, or null when it is absent.
     */
    val mappedInfo: Map<String, Any?>
        get() =
            mapOf(
                "paymentType" to paymentType,
                "state" to state,
                "date" to date,
                "amountInCents" to paidInCents,
                "displayAmount" to displayAmount,
                "maskedPan" to maskedPan,
                "scheme" to scheme,
                "processorTransactionId" to processorTransactionId,
                "isoResponseCode" to isoResponseCode,
                "receiptInfo" to receiptInfo?.mappedInfo
            )

    companion object {
        // Works only when both the amount and the currency are present, and otherwise returns the
        // literal "R". Cents are converted to major units as a Float before formatting, so 1250
        // becomes 12.5f and is then passed to Localise with the currency.
        private fun formattedAmount(amount: Long?, currency: OnoCurrency?) =
            if (amount != null && currency != null) {
                Localise.currencyAndAmount(amount.toFloat() / 100, currency)
            } else {
                "R"
            }

        // Any OnoPrintRequest that is not FromReceipt produces null rather than a partial model.
        fun fromOnoPrintRequest(onoPrintRequest: OnoPrintRequest): DatecsPrintRequest? =
            if (onoPrintRequest is OnoPrintRequest.FromReceipt) {
                // GOODS maps to "charge" and REFUND maps to "refund". Every other transaction type
                // leaves paymentType null.
                val paymentType =
                    when (onoPrintRequest.transactionType) {
                        TransactionType.GOODS -> "charge"
                        TransactionType.REFUND -> "refund"
                        else -> null
                    }
                // The state is lowercased, so "APPROVED" becomes "approved". The raw paidInCents
                // is kept alongside its formatted displayAmount. The authorization code is stored
                // under isoResponseCode.
                DatecsPrintRequest(
                    paymentType = paymentType,
                    processorTransactionId = onoPrintRequest.receiptInfo.transactionIdentifier,
                    state = onoPrintRequest.receiptInfo.state?.lowercase(),
                    date = onoPrintRequest.receiptInfo.transactionTime,
                    paidInCents = onoPrintRequest.receiptInfo.paidInCents,
                    displayAmount =
                        formattedAmount(onoPrintRequest.receiptInfo.paidInCents, onoPrintRequest.receiptInfo.currency),
                    maskedPan = onoPrintRequest.receiptInfo.maskedAccountNumber?.value,
                    scheme = onoPrintRequest.receiptInfo.paymentScheme,
                    isoResponseCode = onoPrintRequest.receiptInfo.authorizationCode,
                    currency = onoPrintRequest.receiptInfo.currency,
                    receiptInfo =
                        ReceiptData(
                            entryMode = onoPrintRequest.receiptInfo.entryMode?.shortDescription,
                            applicationLabel = onoPrintRequest.receiptInfo.applicationName,
                            applicationIdentifier = onoPrintRequest.receiptInfo.applicationIdentifier,
                            expiryYear = onoPrintRequest.receiptInfo.expiryYear?.value,
                            expiryMonth = onoPrintRequest.receiptInfo.expiryMonth?.value,
                            tipInCents = onoPrintRequest.receiptInfo.tipInCents,
                            authorizationId = onoPrintRequest.receiptInfo.authorizationIdentifier,
                            cvm =
                                if (onoPrintRequest.receiptInfo.requiresSignature == true) {
                                    "Signature"
                                } else {
                                    // This branch runs when requiresSignature is false or null,
                                    // since only an explicit true selects "Signature". In this
                                    // case the cardholder verification result is used unchanged,
                                    // and it may itself be null.
                                    onoPrintRequest.receiptInfo.cardholderVerificationResult
                                }
                        )
                )
            } else {
                null
            }
    }

    /**
     * Holds the card and application details for the receipt. It is serialized nested inside the
     * outer request, and every field defaults to null.
     */
    @Serializable
    data class ReceiptData(
        val entryMode: String? = null,
        val applicationLabel: String? = null,
        val applicationIdentifier: String? = null,
        val expiryYear: String? = null,
        val expiryMonth: String? = null,
        val tipInCents: Int? = null,
        val authorizationId: String? = null,
        val cvm: String? = null
    ) {
        /**
         * Here the keys match the property names one to one. The outer mappedInfo embeds this map
         * under the "receiptInfo" key.
         */
        val mappedInfo: Map<String, Any?>
            get() =
                mapOf(
                    "entryMode" to entryMode,
                    "applicationLabel" to applicationLabel,
                    "applicationIdentifier" to applicationIdentifier,
                    "expiryYear" to expiryYear,
                    "expiryMonth" to expiryMonth,
                    "tipInCents" to tipInCents,
                    "authorizationId" to authorizationId,
                    "cvm" to cvm
                )
    }
}
