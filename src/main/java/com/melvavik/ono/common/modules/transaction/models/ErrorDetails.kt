/*
 * Base for transaction errors. It is a Throwable whose message is the translatable's toString, and
 * it turns itself into a map and a readable string for logs.
 */
package com.melvavik.ono.common.modules.transaction.models

import com.melvavik.ono.common.models.Translatable

abstract class ErrorDetails(
    val translatableUserDescription: Translatable,
    val debuggingInfo: Any? = null
) : Throwable(translatableUserDescription.toString()) {
    /**
     * String interpolation turns a null debuggingInfo into the text "null".
     */
    open fun toMap(): Map<String, Any?> = mapOf(
        ToMapKeys.USER_DESCRIPTION to translatableUserDescription.defaultValue,
        ToMapKeys.DEBUGGING_INFO to "$debuggingInfo"
    )

    /**
     * Produces text like "OnPOS(userDescription=…, debuggingInfo=…)", using whatever toMap a
     * subclass overrides.
     */
    override fun toString(): String {
        return "${this::class.simpleName}(${toMap().entries.joinToString { "${it.key}=${it.value}" }})"
    }

    /**
     * Translated again on every read.
     */
    val userDescription : String get() = translatableUserDescription.translated()

    object ToMapKeys {
        const val USER_DESCRIPTION = "userDescription"
        const val DEBUGGING_INFO = "debuggingInfo"
    }
}
