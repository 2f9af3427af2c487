/*
 * Maps each supported card terminal model to a display name and a manufacturer. It also turns a
 * model string into a model, falling back to UNKNOWN.
 */
package com.melvavik.payments.sdk.screens.terminal.data

import com.melvavik.ono.common.modules.terminal.enums.Manufacturer

/**
 * A terminal enum.
 *
 * @property type a [String] for the terminal display name
 */
enum class TerminalType(val type: String) {
    QPOS_MINI("QPOS Mini"),
    M010("M010"),
    SHUTTLE("Shuttle"),
    PRO_LITE("Pro/Lite"),
    BLUEPAD_55("Bluepad 55"),
    P5("P5"),
    P12("P12"),
    N86("N86"),
    UNKNOWN("Unknown");

    /**
     * Several models share one manufacturer. For example, M010, SHUTTLE and PRO_LITE all give
     * MIURA. The exhaustive when needs a branch for every new constant.
     */
    fun manufacturer(): Manufacturer {
        return when (this) {
            QPOS_MINI -> Manufacturer.GARDAZO
            M010, SHUTTLE, PRO_LITE -> Manufacturer.MIURA
            BLUEPAD_55 -> Manufacturer.DATECS
            P5, P12 -> Manufacturer.KOZEN
            N86 -> Manufacturer.NEXGO
            UNKNOWN -> Manufacturer.UNKNOWN
        }
    }

    companion object {
        /**
         * Matches constant names, not display names, ignoring case. For example, "p12" gives P12,
         * while "Pro/Lite" or any other unmatched string gives UNKNOWN instead of throwing.
         */
        fun tryValueOf(valueStr: String): TerminalType {
            return try {
                valueOf(valueStr.uppercase())
            } catch (e: Exception) {
                UNKNOWN
            }
        }
    }
}
