/*
 * Predicates that classify a TerminalBinding by its state, for use in binding expressions. The
 * JvmName fixes the class name that Java callers see as TerminalBindingKt.
 */
@file:JvmName("TerminalBindingKt")

package com.melvavik.payments.sdk.presentation.binding.terminal

import com.melvavik.ono.common.modules.terminal.enums.TerminalState
import com.melvavik.shared.data.terminal.connectedStates

fun TerminalBinding.isTerminalUpdating(): Boolean {
    return state == TerminalState.UPDATING
}

fun TerminalBinding.isTerminalRequestingTip(): Boolean {
    return state == TerminalState.BUSY_TIP_ENTRY
}

/**
 * Delegates to the shared connectedStates check on the current state.
 */
fun TerminalBinding.isTerminalConnected(): Boolean =
    state.connectedStates()

fun TerminalBinding.isTerminalConnecting(): Boolean {
    return state == TerminalState.CONNECTING
}
