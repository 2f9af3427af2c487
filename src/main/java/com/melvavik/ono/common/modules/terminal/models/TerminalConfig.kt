/*
 * Holds terminal settings with defaults and turns them into a string-keyed map whose keys match
 * the property names.
 */
package com.melvavik.ono.common.modules.terminal.models

data class TerminalConfig(
    val transactionTimeoutInSeconds: Int = 120,
    val enableSound: Boolean = true,
    val checkChipOnNFC: Boolean = true,
    val statusCheckDelay: Long = 10000,
    val stayConnectedLength: Long = 300000,
    val shutdownTimeInSeconds: Int = 120,
    val connectionAttempts: Int = 2,
    val fallbackOn05: Boolean = false,
    val keyIndex: Int = 0,
    val nfcLimitInCents: Long? = null,
    val customConfiguration: Map<String, Any>? = null
) {
    /**
     * Builds a read-only map keyed by the listed property names; nullable values stay in the map
     * as null entries instead of being dropped, so a default config yields "nfcLimitInCents" to
     * null.
     */
    fun toMap(): Map<String, Any?> = mapOf(
        "transactionTimeoutInSeconds" to transactionTimeoutInSeconds,
        "enableSound" to enableSound,
        "checkChipOnNFC" to checkChipOnNFC,
        "statusCheckDelay" to statusCheckDelay,
        "stayConnectedLength" to stayConnectedLength,
        "shutdownTimeInSeconds" to shutdownTimeInSeconds,
        "fallbackOn05" to fallbackOn05,
        "keyIndex" to keyIndex,
        "nfcLimitInCents" to nfcLimitInCents,
        "customConfiguration" to customConfiguration
    )
}
