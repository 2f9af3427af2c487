/*
 * Maps two terminal enums, TerminalType and TerminalModel, to the same display titles, so a device
 * shows the same name whichever enum describes it.
 */
package com.melvavik.payments.sdk.extensions

import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType

/**
 * Any constant not listed here yields an empty string.
 */
internal fun TerminalType.getTitle() = when (this) {
    TerminalType.P12 -> "Neo Touch"
    TerminalType.P5 -> "Khumo"
    TerminalType.N86 -> "Khumo Print"
    TerminalType.BLUEPAD_55 -> "Neo"
    TerminalType.QPOS_MINI -> "Go"
    TerminalType.M010 -> "Pro"
    TerminalType.SHUTTLE -> "Lite"
    else -> ""
}

/**
 * These are the same titles as above, but the Neo constant is spelled BLUE_PAD55 here.
 */
internal fun TerminalModel.getTitle() = when (this) {
    TerminalModel.P12 -> "Neo Touch"
    TerminalModel.P5 -> "Khumo"
    TerminalModel.N86 -> "Khumo Print"
    TerminalModel.BLUE_PAD55 -> "Neo"
    TerminalModel.QPOS_MINI -> "Go"
    TerminalModel.M010 -> "Pro"
    TerminalModel.SHUTTLE -> "Lite"
    else -> ""
}
