/*
 * Holds the cardholder verification method from processing info, null when absent.
 */
package com.melvavik.shared.data.api.transaction

data class ProcessingCardInfo(
    val cardholderVerificationMethod: String?
)
