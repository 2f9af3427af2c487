/*
 * Holds a signature payload and renders it as a data URI, while toString only reports whether the
 * payload is blank.
 */
package com.melvavik.ono.common.modules.transaction.models

/**
 * With mediaType "image/png" and encoding "base64", serializedString yields
 * "data:image/png;base64," followed by data.
 */
data class Signature(val data: String, val encoding: String, val mediaType: String) {
    // ================= [Public Properties] ============================================

    val serializedString: String get() = "data:${mediaType};${encoding},$data"

    // ================= [Public Functions] =========================================

    fun isBlank(): Boolean = data.isBlank()

    // ================= [Overridden Functions] =====================================

    override fun toString() = if (isBlank()) "Blank" else "Non-Blank"
}
