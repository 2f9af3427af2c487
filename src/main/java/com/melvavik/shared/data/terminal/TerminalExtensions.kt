/*
 * Sorts terminal states into a connected group and a disconnected group, and maps a manufacturer
 * to the name shown for its terminal.
 */
package com.melvavik.shared.data.terminal

import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.terminal.enums.TerminalState

/**
 * A new set is built on each call; a state in neither set makes both this check and
 * disconnectedStates return false.
 */
fun TerminalState.connectedStates(): Boolean =
    setOf(
        TerminalState.CONNECTED,
        TerminalState.UPDATING,
        TerminalState.BUSY,
        TerminalState.BUSY_TIP_ENTRY
    ).contains(this)

fun TerminalState.disconnectedStates(): Boolean =
    setOf(
        TerminalState.DISCONNECTED,
        TerminalState.UNAVAILABLE,
        TerminalState.UNKNOWN
    ).contains(this)

/**
 * Only the four manufacturers listed below get a specific name, and every other value gets the
 * generic one.
 */
fun Manufacturer.describeTerminal() : String =
    when (this) {
        Manufacturer.GARDAZO -> "Go"
        Manufacturer.MIURA -> "Pro"
        Manufacturer.KOZEN -> "Khumo"
        Manufacturer.NEXGO -> "Khumo Print"
        else -> "Yoco Card machine"
    }
