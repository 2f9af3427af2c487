/*
 * isReadyForTransacting combines the three flags. For example, isInitialised false with both keys
 * ready gives true, while isInitialised true gives false whatever the other two flags say.
 * isCardDataReady just returns isSREDReady.
 */
package com.melvavik.ono.common.miura.models

/**
 * The reader's point-to-point encryption status. Once keys are injected the P2PE area is no longer
 * marked initialised and both the PIN and the card data (SRED) keys are ready.
 */
data class OnoMiuraP2PEStatus(
    val isInitialised: Boolean,
    val isPINReady: Boolean,
    val isSREDReady: Boolean
) {
    val isCardDataReady: Boolean
        get() = isSREDReady

    fun isReadyForTransacting() = !isInitialised && isPINReady && isCardDataReady

    fun asMap(): Map<String, Boolean> = mapOf(
        "isInitialised" to isInitialised,
        "isPINReady" to isPINReady,
        "isSREDReady" to isSREDReady
    )
}
