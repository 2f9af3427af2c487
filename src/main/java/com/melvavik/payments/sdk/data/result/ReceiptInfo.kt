/*
 * Converts receipt data between the SDK's serializable, all-nullable ReceiptInfo and the common
 * OnoReceiptInfo model. toOnoReceiptInfo fills missing text with empty strings and wraps card
 * details in SensitiveString. fromOnoReceiptInfo unwraps those details back to plain strings and
 * stores enums as their names. Both directions use the shared companion formatter to supply the
 * current UTC time when no transaction time is present.
 */
package com.melvavik.payments.sdk.data.result

import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.enums.PanEntryMode
import com.melvavik.ono.common.modules.transaction.models.OnoReceiptInfo
import com.melvavik.payments.sdk.data.enums.PaymentType
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Every field is nullable, and defaults for missing values are applied only when converting to
 * OnoReceiptInfo.
 */
data class ReceiptInfo(
    val amountInCents: Long?,
    val tipInCents: Int?,
    val finalAmountInCents: Long?,
    val type: PaymentType?,
    val state: String?,
    val statusText: String?,
    val paymentScheme: String?,
    val maskedAccountNumber: String?,
    val authorizationCode: String?,
    val transactionIdentifier: String?,
    val authorizationIdentifier: String?,
    val merchantIdentifier: String?,
    val terminalIdentifier: String?,
    val entryMode: String?,
    val applicationIdentifier: String?,
    val cardholderVerificationResult: String?,
    val retrievalReferenceNumber: String?,
    val printForMerchantAndCustomer: Boolean?,
    val requiresSignature: Boolean?,
    val signatureText: String?,
    val expiryYear: String?,
    val expiryMonth: String?,
    val transactionTime: String?,
    val applicationName: String?,
    val currency: String?
) : Serializable {

    /**
     * Missing strings become "", and a missing masked account number becomes sixteen asterisks.
     * type is always sent as null. entryMode must be null or the exact name of a PanEntryMode
     * constant, because valueOf throws IllegalArgumentException for any other string. A name
     * produced by fromOnoReceiptInfo satisfies this. A null currency stays null without a lookup.
     */
    fun toOnoReceiptInfo(): OnoReceiptInfo = OnoReceiptInfo(
        amountInCents = amountInCents,
        paidInCents = finalAmountInCents,
        tipInCents = tipInCents,
        type = null,
        state = state ?: "",
        paymentScheme = paymentScheme ?: "",
        maskedAccountNumber = SensitiveString(maskedAccountNumber ?: ("".padStart(16, '*'))),
        expiryYear = SensitiveString(expiryYear ?: ""),
        expiryMonth = SensitiveString(expiryMonth ?: ""),
        authorizationCode = authorizationCode ?: "",
        transactionIdentifier = transactionIdentifier ?: "",
        authorizationIdentifier = authorizationIdentifier ?: "",
        merchantIdentifier = merchantIdentifier ?: "",
        terminalIdentifier = terminalIdentifier ?: "",
        entryMode = PanEntryMode.valueOf(entryMode ?: "UNKNOWN_PAN_ENTRY_MODE"),
        applicationIdentifier = applicationIdentifier ?: "",
        cardholderVerificationResult = cardholderVerificationResult ?: "",
        retrievalReferenceNumber = retrievalReferenceNumber ?: "",
        printForMerchantAndCustomer = printForMerchantAndCustomer,
        requiresSignature = requiresSignature,
        statusText = statusText ?: "",
        signatureText = signatureText ?: "",
        transactionTime = transactionTime ?: simpleDateFormat.format(Date()),
        applicationName = applicationName ?: "",
        currency = currency?.let { OnoCurrency.valueOrNull(it) }
    )

    companion object {
        // Produces timestamps with millisecond precision. In this pattern the trailing Z is a
        // literal letter, not a computed zone offset.
        val simpleDateFormat = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            Locale.ENGLISH
        ).apply {
            // Because the Z suffix is fixed text, the formatter's zone must be UTC. Otherwise
            // local time would be labelled as UTC.
            timeZone = TimeZone.getTimeZone("UTC")
        }

        // Always sets type to CARD and turns a null tip into 0, while other nulls pass through
        // unchanged. SensitiveString fields are unwrapped via value. entryMode and currency are
        // kept as enum names, so toOnoReceiptInfo can rebuild entryMode with valueOf. A present
        // transactionTime is trimmed, and a missing one is replaced by the current UTC time.
        fun fromOnoReceiptInfo(onoReceiptInfo: OnoReceiptInfo) = ReceiptInfo(
            amountInCents = onoReceiptInfo.amountInCents,
            tipInCents = onoReceiptInfo.tipInCents ?: 0,
            finalAmountInCents = onoReceiptInfo.paidInCents,
            type = PaymentType.CARD,
            state = onoReceiptInfo.state,
            statusText = onoReceiptInfo.statusText,
            paymentScheme = onoReceiptInfo.paymentScheme,
            maskedAccountNumber = onoReceiptInfo.maskedAccountNumber?.value,
            authorizationCode = onoReceiptInfo.authorizationCode,
            transactionIdentifier = onoReceiptInfo.transactionIdentifier,
            authorizationIdentifier = onoReceiptInfo.authorizationIdentifier,
            merchantIdentifier = onoReceiptInfo.merchantIdentifier,
            terminalIdentifier = onoReceiptInfo.terminalIdentifier,
            entryMode = onoReceiptInfo.entryMode?.name,
            applicationIdentifier = onoReceiptInfo.applicationIdentifier,
            cardholderVerificationResult = onoReceiptInfo.cardholderVerificationResult,
            retrievalReferenceNumber = onoReceiptInfo.retrievalReferenceNumber,
            printForMerchantAndCustomer = onoReceiptInfo.printForMerchantAndCustomer,
            requiresSignature = onoReceiptInfo.requiresSignature,
            signatureText = onoReceiptInfo.signatureText,
            expiryYear = onoReceiptInfo.expiryYear?.value,
            expiryMonth = onoReceiptInfo.expiryMonth?.value,
            transactionTime = onoReceiptInfo.transactionTime?.trim() ?: simpleDateFormat.format(
                Date()
            ),
            applicationName = onoReceiptInfo.applicationName,
            currency = onoReceiptInfo.currency?.name
        )
    }
}
