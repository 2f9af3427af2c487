/*
 * Lists card presentation outcomes; isChip is true only for CHIP and NFC_FALLBACK_TO_CHIP.
 */
package com.melvavik.ono.common.modules.transaction.enums

public enum class PresentationMode {
    NFC,
    CHIP,
    SWIPE,
    PHONE,
    CHIP_FALLBACK_TO_SWIPE,
    NFC_FALLBACK_TO_CHIP,
    RETRY,
    UNSUPPORTED_CARD,
    PIN_ONLY;

    public val isChip: Boolean
        get() = setOf(CHIP, NFC_FALLBACK_TO_CHIP).contains(this)
}
