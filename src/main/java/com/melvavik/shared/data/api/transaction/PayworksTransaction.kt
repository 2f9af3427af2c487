/*
 * Card transaction details with clearing identifiers, plus processing info both parsed and as
 * RawProcessingInfo; every field is nullable.
 */
package com.melvavik.shared.data.api.transaction

data class PayworksTransaction(
    val scheme: String?,
    val maskedCard: String?,
    val clearingAuthorizationCode: String?,
    val clearingTransactionIdentifier: String?,
    val clearingTerminalId: String?,
    val clearingMerchantId: String?,
    val source: String?,
    val transactionIdentifier: String?,
    val processingInfo: ProcessingInfo?,
    val rawProcessingInfoJson: RawProcessingInfo?
)
