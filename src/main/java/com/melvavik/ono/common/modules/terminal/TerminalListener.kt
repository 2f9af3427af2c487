/*
 * Callbacks to the app about finding, connecting, pairing and updating terminals and about tips.
 * Found terminals arrive as a map keyed by a string. Errors come as plain messages,
 * terminalDisconnected may get a null serial number, and currentTerminalUpdated may get null.
 */
package com.melvavik.ono.common.modules.terminal

import com.melvavik.ono.common.modules.terminal.models.AvailableUpdate
import com.melvavik.ono.common.modules.terminal.models.Terminal

interface TerminalListener {
    fun foundTerminalsUpdated(foundTerminals: Map<String, Terminal>)
    fun startingConnectionErrorOccurred(errorMessage: String)
    fun currentTerminalUpdated(terminal: Terminal?)
    fun terminalConnected(terminal: Terminal)
    fun terminalDisconnected(serialNumber: String?)
    fun updateConnectingToAnyAvailableTerminal(connecting: Boolean)
    fun tipEntered(tipAmountInCents: Int)
    fun tipEntryFailed(errorMessage: String)
    fun updateFinished(availableUpdate: AvailableUpdate, wasSuccessful: Boolean, errorMessage: String?)
    fun terminalWithAddressNotFound(address: String)
    fun pairingFailed(errorMessage: String)
}
