/*
 * Declares terminal setup navigation. It covers choosing a terminal type, viewing terminal info
 * and lists, Bluetooth instructions, connecting, troubleshooting and updating. Through AuthRouter
 * it also inherits showLogin.
 */
package com.melvavik.payments.sdk.presentation.router

import com.melvavik.ono.common.modules.terminal.enums.ConnectionType
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType

interface TerminalRouter : Router, AuthRouter {
    /**
     * resetNavigation stays false unless the caller passes true.
     */
    fun showTerminalSelection(resetNavigation: Boolean = false)
    fun showTerminalInfo(terminalItemType: TerminalType)
    fun showTerminalList(terminalItemType: TerminalType)
    fun showTerminalOnInfo(terminalItemType: TerminalType)
    fun showBluetoothInstruction()
    /**
     * Callers must supply address, manufacturer, isAllocated and isPaired. The rest have defaults,
     * and connectionType defaults to Bluetooth even though it accepts null.
     */
    fun showTerminalConnection(
        serialNumber: String? = null,
        address: String,
        manufacturer: String,
        isAllocated: Boolean,
        isPaired: Boolean,
        fromSavedTerminal: Boolean = false,
        fromTerminalTypeSelection: TerminalType? = null,
        terminalType: String? = null,
        connectionType: ConnectionType? = ConnectionType.BLUETOOTH
    )

    fun showTerminalConnected()
    fun showTroubleshooting(terminalItemType: TerminalType?)
    fun showTerminalUpdate()
}
