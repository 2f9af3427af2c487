/*
 * Receipt data for one transaction, held as a single serializable record of nullable fields so
 * that a receipt with any subset of values missing can still be represented.
 */
package cloud.soltatix.payments.yoco.models

import kotlinx.serialization.Serializable

/**
 * Properties have no default values, so kotlinx.serialization treats each key as required when
 * decoding, even though it may be null, unless the Json instance sets explicitNulls to false.
 */
@Serializable
data class ReceiptInfoNew(
    val applicationIdentifier: String?,
    val tipInCents: Int?,
    val cardholderVerificationResult: String?,
    val statusText: String?,
    val merchantIdentifier: String?,
    val expiryMonth: String?,
    val signatureText: String?,
    val retrievalReferenceNumber: String?,
    val amountInCents: Long?,
    val expiryYear: String?,
    val type: String?,
    val currency: String?,
    val maskedAccountNumber: String?,
    val transactionIdentifier: String?,
    val paymentScheme: String?,
    val requiresSignature: Boolean?,
    val authorizationCode: String?,
    val state: String?,
    val transactionTime: String?,
    val printForMerchantAndCustomer: Boolean?,
    val entryMode: String?,
    val applicationName: String?,
    val finalAmountInCents: Long?,
    val authorizationIdentifier: String?,
    val terminalIdentifier: String?
)
