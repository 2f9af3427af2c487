/*
 * Records a fallback from one presentation mode, with an optional reason and server transaction
 * ID, and exposes them as a map.
 */
package com.melvavik.ono.common.modules.transaction.models

import com.melvavik.ono.common.modules.transaction.enums.PresentationMode

data class FallbackEntry(
    val fallbackFrom: PresentationMode,
    val fallbackReason: String?,
    val wasServerTransactionId: String? = null
) {
    /**
     * Only fallbackFrom is always set; the other two values may be null.
     */
    val mappedInfo : Map<String, String?> get() = mapOf(
        "fallbackFrom" to fallbackFrom.name,
        "fallbackReason" to fallbackReason,
        "wasServerTransactionId" to wasServerTransactionId
    )
}
