/*
 * Maps each numeric PAN entry mode code to a long description, a short label and the payment type
 * it implies, and fromIntOrNull turns a received code back into an entry. The text lives as
 * constants in the two nested objects so each entry can pass them to its constructor. The short
 * labels are not unique, so they cannot be used to recover an entry.
 */
package com.melvavik.ono.common.modules.transaction.enums

/**
 * The enumerator which defines how the cardholder's account number was compiled.
 * It identifies the method by which the merchant obtained the cardholder's Primary Account Number (PAN) for processing a transaction.
 */
enum class PanEntryMode(val value: Int, val description: String, val shortDescription: String, val paymentType: PaymentType?) {

    /**
     * UNKNOWN_PAN_ENTRY_MODE and SAME_AS_ORIGINAL_TRANSACTION are the only entries whose
     * paymentType is null; every other entry implies CARD, and no entry yields CASH.
     */
    UNKNOWN_PAN_ENTRY_MODE(0, Descriptions.UNKNOWN_PAN_ENTRY_MODE, ShortDescriptions.UNKNOWN_PAN_ENTRY_MODE, null),
    MANUAL(1, Descriptions.MANUAL, ShortDescriptions.MANUAL, PaymentType.CARD),
    MAGNETIC_STRIPE(2, Descriptions.MAGNETIC_STRIPE, ShortDescriptions.MAGNETIC_STRIPE, PaymentType.CARD),
    BAR_CODE(3, Descriptions.BAR_CODE, ShortDescriptions.BAR_CODE, PaymentType.CARD),
    OCR(4, Descriptions.OCR, ShortDescriptions.OCR, PaymentType.CARD),
    /**
     * The numeric values are not contiguous: 6, 8 to 89, 92 to 94 and 96 to 98 have no entry.
     */
    CHIP_WITH_CVV(5, Descriptions.CHIP_WITH_CVV, ShortDescriptions.CHIP_WITH_CVV, PaymentType.CARD), // ICC
    CONTACTLESS_ICC(7, Descriptions.CONTACTLESS_ICC, ShortDescriptions.CONTACTLESS_ICC, PaymentType.CARD), // Contactless ICC
    MAGNETIC_STRIPE_WITH_CVV(90, Descriptions.MAGNETIC_STRIPE_WITH_CVV, ShortDescriptions.MAGNETIC_STRIPE_WITH_CVV, PaymentType.CARD),
    CONTACTLESS_MAGNETIC_STRIPE(91, Descriptions.CONTACTLESS_MAGNETIC_STRIPE, ShortDescriptions.CONTACTLESS_MAGNETIC_STRIPE, PaymentType.CARD), // Contactless MSD (Magnetic Stripe Data)
    CHIP_WITHOUT_CVV(95, Descriptions.CHIP_WITHOUT_CVV, ShortDescriptions.CHIP_WITHOUT_CVV, PaymentType.CARD), // ICC
    SAME_AS_ORIGINAL_TRANSACTION(99, Descriptions.SAME_AS_ORIGINAL_TRANSACTION, ShortDescriptions.SAME_AS_ORIGINAL_TRANSACTION, null),
    ;

    /**
     * Contains the user friendly descriptions for each of the variants of the enum.
     */
    object Descriptions {
        const val UNKNOWN_PAN_ENTRY_MODE = "Unknown how the card number was presented"
        const val MANUAL = "Card number was manually typed via key pad"
        const val MAGNETIC_STRIPE = "Magnetic stripe (possibly constructed manually). CVV may not be checked."
        const val BAR_CODE = "Bar code"
        const val OCR = "OCR"
        const val CHIP_WITH_CVV = "Integrated circuit card (ICC). CVV can be checked."
        const val MAGNETIC_STRIPE_WITH_CVV = "Magnetic stripe as read from track 2. CVV can be checked."
        const val CHIP_WITHOUT_CVV = "Integrated circuit card (ICC). CVV may not be checked."
        const val CONTACTLESS_ICC = "Auto entry via contactless integrated circuit card (ICC)"
        const val CONTACTLESS_MAGNETIC_STRIPE = "Auto entry via contactless magnetic stripe"
        const val SAME_AS_ORIGINAL_TRANSACTION = "Same as original transaction (Note: Only valid for a transaction linked to a previous transaction, where it is not financially related to the previous transaction.)"
    }

    /**
     * Contains the short descriptions for each of the variants of the enum.
     */
    object ShortDescriptions {
        const val UNKNOWN_PAN_ENTRY_MODE = "Unknown"
        const val MANUAL = "Manual"
        /**
         * MAGNETIC_STRIPE and MAGNETIC_STRIPE_WITH_CVV share this label, as do the two chip
         * entries, so a short label alone does not identify the entry.
         */
        const val MAGNETIC_STRIPE = "Magstripe"
        const val BAR_CODE = "Bar code"
        const val OCR = "OCR"
        const val CHIP_WITH_CVV = "CHIP"
        const val MAGNETIC_STRIPE_WITH_CVV = "Magstripe"
        const val CHIP_WITHOUT_CVV = "CHIP"
        const val CONTACTLESS_ICC = "Contactless EMV"
        const val CONTACTLESS_MAGNETIC_STRIPE = "Contactless MSD"
        const val SAME_AS_ORIGINAL_TRANSACTION = "Unknown"
    }

    companion object {
        /**
         * Scans the entries in declaration order and returns the first whose value matches; a code
         * with no entry, such as 6, gives null.
         */
        fun fromIntOrNull(value: Int): PanEntryMode? = entries.firstOrNull { it.value == value }
    }
}
