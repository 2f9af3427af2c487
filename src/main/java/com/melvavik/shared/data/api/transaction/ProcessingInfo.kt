/*
 * Groups the transaction, card, clearing and EMV details, and any of these parts may be null.
 */
package com.melvavik.shared.data.api.transaction

data class ProcessingInfo (
    val transaction: ProcessingTransactionInfo?,
    val card: ProcessingCardInfo?,
    val clearing: ProcessingClearingInfo?,
    val emv: ProcessingEmvInfo?
)
