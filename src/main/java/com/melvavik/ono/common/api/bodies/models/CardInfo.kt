/*
 * Turns a terminal and optional card-read data into a map for a request body. getMappedData nests
 * the terminal's own mapped data and lists the attempted input modes. It adds tlv, transaction
 * data and single tap and PIN only when they are present, unwrapping the sensitive wrappers to
 * their raw values.
 */
package com.melvavik.ono.common.api.bodies.models

import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.transaction.models.FallbackEntry

internal data class CardInfo(
    val terminal: Terminal,
    val fallbackHistory: Set<FallbackEntry>? = null,
    val tlv: SensitiveString? = null,
    val tlvKSN: SensitiveString? = null,
    val transactionData: SensitiveMap? = null,
    val singleTapAndPin: String? = null,
) {
    fun getMappedData(): Map<String, Any?> {
        return mutableMapOf<String, Any?>(
            "terminal" to TerminalDetails(this.terminal).getMappedData(),
            "attemptedInputModes" to fallbackHistory?.map { it.fallbackFrom.name.lowercase() },
        ).also {
            this.tlv?.let { sensitiveString ->
                it["tlv"] = sensitiveString.value
            }
            this.transactionData?.let { sensitiveMap ->
                it["transactionData"] = sensitiveMap.valueMap
            }
            this.singleTapAndPin?.let { singleTapAndPin ->
                it["singleTapAndPin"] = singleTapAndPin
            }
        }.toMap()
    }
}
