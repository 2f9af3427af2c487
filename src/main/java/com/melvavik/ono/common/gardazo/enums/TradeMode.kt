package com.melvavik.ono.common.gardazo.enums

/**
 * Card reading methods
 */
enum class TradeMode {
    /**
     * NFC is contactless, INSERT the chip slot, SWIPE the magnetic stripe.
     */
    NFC,
    INSERT,
    SWIPE;
}
