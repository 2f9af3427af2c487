/*
 * Enumerates terminal models with an RKI-disabled flag, and maps a model to a display name, a
 * parse result and whether NFC needs an ARPC.
 */
package com.melvavik.ono.common.modules.terminal.enums

enum class TerminalModel(
    val rkiDisabled: Boolean,
) {
    QPOS_MINI(false),
    QPOS(false),
    M010(false),
    SHUTTLE(false),
    BLUE_PAD55(true),
    P5(false),
    P12(false),
    N86(false),
    UNKNOWN(false),
    ;

    /**
     * Only BLUE_PAD55 prints in lowercase; because tryValueOf uppercases its input, "blue_pad55"
     * still parses back to BLUE_PAD55.
     */
    override fun toString(): String {
        return when (this) {
            BLUE_PAD55 -> "blue_pad55"
            else -> name
        }
    }

    companion object {
        fun requireArpcForNfc(model: TerminalModel): Boolean {
            return when (model) {
                M010,
                SHUTTLE,
                -> true
                else -> false
            }
        }

        /**
         * Any text that valueOf rejects, such as "p9", falls back to UNKNOWN instead of throwing.
         */
        fun tryValueOf(valueStr: String): TerminalModel {
            return try {
                TerminalModel.valueOf(valueStr.uppercase())
            } catch (e: Exception) {
                UNKNOWN
            }
        }

        /**
         * QPOS and QPOS_MINI share one label, and UNKNOWN gets the generic "Card machine".
         */
        fun describe(model: TerminalModel): String {
            return when (model) {
                M010 -> "Pro"
                SHUTTLE -> "Lite"
                QPOS, QPOS_MINI -> "Go"
                BLUE_PAD55 -> "Neo"
                P5 -> "Khumo"
                P12 -> "Neo Touch"
                N86 -> "Khumo Print"
                else -> "Card machine"
            }
        }
    }
}
