/*
 * Lists the steps of a transaction, and a companion object groups some of them into sets.
 */
package com.melvavik.ono.common.gardazo.enums

/**
 * Current step of the transaction
 */
enum class TransactionStep {
    DO_TRADE,
    SET_AMOUNT,
    AWAITING_CARD,
    READING_CARD,
    TRADE_RESULT,
    REQUEST_TIME,
    REQUEST_EMV_APPLICATION,
    EMV_APPLICATION_SELECTED,
    ENTER_PIN,
    PROCESSING,
    AUTHORIZE_TLV,
    SUBMIT_ARPC,
    FINALIZE_TLV,
    COMPLETED,
    CANCELLING;
    companion object {
        /**
         * Holds the two steps that count as processing, so a step can be tested with `in` against
         * this set.
         */
        val processingStep = setOf(AUTHORIZE_TLV, FINALIZE_TLV)
        /**
         * Holds only COMPLETED, so CANCELLING does not count as finished by this set.
         */
        val finishedStep = setOf(COMPLETED)
    }
}
