/*
 * Passes each terminal command from the store on to a TerminalListener by unpacking the command's
 * fields into the matching callback. The listener is fixed at construction, so every handled
 * command reaches the same object.
 */
package com.melvavik.ono.common.modules.terminal

import com.melvavik.ono.common.store.Command
import com.melvavik.ono.common.store.CommandDriver

class TerminalCommandDriver(private val terminalListener: TerminalListener) : CommandDriver() {

    override fun receiveCommand(command: Command) {
        // This when is a statement, so it need not cover every case: any other Command falls
        // through with no effect. EmitCurrentTerminalState is reported as currentTerminalUpdated
        // rather than through a callback of its own.
        when(command) {
            is TerminalCommands.StartingConnectionFailed -> terminalListener.startingConnectionErrorOccurred(command.errorMessage)
            is TerminalCommands.TipEntered -> terminalListener.tipEntered(command.tipAmountInCents)
            is TerminalCommands.TipEntryFailed -> terminalListener.tipEntryFailed(command.errorMessage)
            is TerminalCommands.UpdateFinished -> terminalListener.updateFinished(command.availableUpdate, command.wasSuccessful, command.errorMessage)
            is TerminalCommands.TerminalWithAddressNotFound -> terminalListener.terminalWithAddressNotFound(command.address)
            is TerminalCommands.TerminalConnected -> terminalListener.terminalConnected(command.terminal)
            is TerminalCommands.TerminalDisconnected -> terminalListener.terminalDisconnected(command.serialNumber)
            is TerminalCommands.PairingFailed -> terminalListener.pairingFailed(command.errorMessage)
            is TerminalCommands.EmitCurrentTerminalState -> terminalListener.currentTerminalUpdated(command.terminal)
        }
    }
}
