package com.melvavik.ono.common.miura.enums

/**
 * Important steps for a Miura of the transaction processing logic
 */
enum class OnoMiuraTransactionStep {
    ENABLE_KEYPAD,
    ENABLE_CARD_DATA_EVENTS,
    REQUEST_CARD_PRESENTATION,
    SWIPE_TO_CHIP_FALLBACK,
    CARD_PRESENTED,
    APP_SELECTION,
    AUTHORIZING,
    ABORTING,
    PIN_ENTRY,
    DO_YOU_WANT_TO_TIP,
    TIP_AMOUNT_ENTRY,

    ;

    companion object {
        /**
         * Only these two steps count as waiting for a card; CARD_PRESENTED is not included.
         */
        val cardPresentationAcceptingSteps = setOf(
            REQUEST_CARD_PRESENTATION,
            SWIPE_TO_CHIP_FALLBACK,
        )

        /**
         * ABORTING is listed here, so mustAbortForStep returns false for it and starts no abort
         * for ABORTING itself.
         */
        val initializationSteps = setOf(
            DO_YOU_WANT_TO_TIP,
            TIP_AMOUNT_ENTRY,
            ENABLE_KEYPAD,
            ENABLE_CARD_DATA_EVENTS,
            REQUEST_CARD_PRESENTATION,
            ABORTING,
        )

        /**
         * Returns true if the step is not an initialization step and must be aborted
         */
        fun mustAbortForStep(queryStep: OnoMiuraTransactionStep) = !initializationSteps.contains(queryStep)
    }
}
