/*
 * Turns store commands into calls on a BluetoothServiceProtocol. A command flows in through
 * receiveCommand and is matched by type to one service method. That method reports its outcome by
 * dispatching BluetoothActions, so this driver returns nothing itself. The service is injected, so
 * the mock or a real backend can be swapped in without changing the driver.
 */
package com.melvavik.ono.common.bluetooth.store

import com.melvavik.ono.common.bluetooth.service.BluetoothServiceProtocol
import com.melvavik.ono.common.modules.terminal.TerminalCommands
import com.melvavik.ono.common.store.Command
import com.melvavik.ono.common.store.CommandDriver

class BluetoothCommandDriver(
    private val bluetoothService: BluetoothServiceProtocol
) : CommandDriver() {

    override fun receiveCommand(command: Command) {
        // Used as a statement, not an expression, so any command not listed is silently ignored.
        // ShowPairingDialog comes from TerminalCommands yet is routed here as well.
        when (command) {
            is BluetoothCommands.EnableBluetooth -> bluetoothService.enableBluetooth()
            is BluetoothCommands.StartDiscovering -> bluetoothService.startSearching()
            is BluetoothCommands.FetchPairedDevices -> bluetoothService.fetchPairedDevices()
            is BluetoothCommands.StopDiscovering -> bluetoothService.stopSearching()
            is BluetoothCommands.FetchInitialState -> bluetoothService.initState()
            is BluetoothCommands.AbortDevicePairing -> bluetoothService.cancelPairing(address = command.address)
            is BluetoothCommands.PairDevice -> bluetoothService.pairDevice(command.address)
            is BluetoothCommands.UnpairDevice -> bluetoothService.unpairDevice(command.address)
            is TerminalCommands.ShowPairingDialog -> bluetoothService.showPairingDialog()
        }
    }

}
