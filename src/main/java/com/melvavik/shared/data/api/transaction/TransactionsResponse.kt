/*
 * Defines the response for a transaction lookup, which extends BaseResponse and nests its
 * transactions under data. Also adds a helper that copies a receipt and fills its missing values
 * with fixed defaults.
 */
package com.melvavik.shared.data.api.transaction

import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.transaction.enums.PanEntryMode
import com.melvavik.ono.common.modules.transaction.enums.PaymentType
import com.melvavik.ono.common.modules.transaction.models.OnoReceiptInfo
import com.melvavik.shared.data.api.BaseResponse

/**
 * The transactions sit one level down, so callers read data.transactions rather than a list on the
 * response itself.
 */
data class TransactionsResponse(
    val data: TransactionsLookupResult
) : BaseResponse()

/**
 * Builds a new receipt rather than changing this one. Null amounts become zero, null text becomes
 * an empty string, null flags become false, and a null type or entry mode becomes CARD or
 * UNKNOWN_PAN_ENTRY_MODE.
 */
fun OnoReceiptInfo.copyWithDefaultValues(): OnoReceiptInfo {
    /**
     * The masked account number, transaction time, application name and currency are passed
     * through as they are, with no default applied.
     */
    return OnoReceiptInfo(
        amountInCents = this.amountInCents ?: 0L,
        paidInCents = this.paidInCents ?: 0L,
        tipInCents = this.tipInCents ?: 0,
        type = this.type ?: PaymentType.CARD,
        state = this.state ?: "",
        paymentScheme = this.paymentScheme ?: "",
        maskedAccountNumber = this.maskedAccountNumber,
        expiryYear = this.expiryYear ?: SensitiveString(""),
        expiryMonth = this.expiryMonth ?: SensitiveString(""),
        authorizationCode = this.authorizationCode ?: "",
        transactionIdentifier = this.transactionIdentifier ?: "",
        authorizationIdentifier = this.authorizationIdentifier ?: "",
        merchantIdentifier = this.merchantIdentifier ?: "",
        terminalIdentifier = this.terminalIdentifier ?: "",
        entryMode = this.entryMode ?: PanEntryMode.UNKNOWN_PAN_ENTRY_MODE,
        applicationIdentifier = this.applicationIdentifier ?: "",
        cardholderVerificationResult = this.cardholderVerificationResult ?: "",
        retrievalReferenceNumber = this.retrievalReferenceNumber ?: "",
        printForMerchantAndCustomer = this.printForMerchantAndCustomer ?: false,
        requiresSignature = this.requiresSignature ?: false,
        statusText = this.statusText ?: "",
        signatureText = this.signatureText ?: "",
        transactionTime = this.transactionTime,
        applicationName = this.applicationName,
        currency = this.currency
    )
}
