/*
 * Lists the kinds of PIN entry failure, including an UNKNOWN entry.
 */
package com.melvavik.ono.common.miura.enums

enum class OnoMiuraPinEntryError {
    INVALID_PARAM,
    NO_PIN_KEY,
    INTERNAL_ERROR,
    UNKNOWN,
}
