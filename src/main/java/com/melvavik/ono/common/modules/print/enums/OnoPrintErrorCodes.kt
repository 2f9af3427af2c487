/*
 * Maps each print error to a fixed integer code and resolves integers back to their entries.
 */
package com.melvavik.ono.common.modules.print.enums

enum class OnoPrintErrorCodes(val value: Int) {
    DATA_FAULT(1100),
    OUT_OF_PAPER(1101),
    OVERHEATING(1102),
    BUSY(1103),
    FAULTY(1104),
    NO_DEVICE(1105),
    TIMEDOUT(1106),
    UNKNOWN(1107);

    companion object {
        /**
         * An integer with no matching entry, such as 999, falls back to UNKNOWN instead of
         * throwing.
         */
        fun fromInt(value: Int) = try {
            entries.first { it.value == value }
        } catch (e: NoSuchElementException) {
            UNKNOWN
        }
    }
}
