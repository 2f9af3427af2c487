/*
 * Enumerates terminal makers, each flagged with whether it needs pairing, and resolves a maker
 * from free text.
 */
package com.melvavik.ono.common.modules.terminal.enums

enum class Manufacturer(val requirePairing: Boolean) {
    GARDAZO(false),
    MIURA(true),
    DATECS(false),
    KOZEN(false),
    NEXGO(false),
    UNKNOWN(false),
    ;

    companion object {
        /**
         * Matches ignoring case, so "miura" gives MIURA; unmatched text returns null rather than
         * UNKNOWN.
         */
        fun valueOrNull(manufacturer: String): Manufacturer? {
            return values().find {
                it.name.equals(manufacturer, ignoreCase = true)
            }
        }
    }
}
