/*
 * Lists the actions that report Bluetooth events to the store. Each nested class extends
 * Action.LoggedOnDebugOnlyFullContent rather than BluetoothActions, so the sealed class only
 * groups them by name. Payloads carry a BluetoothDevice or an address.
 */
package com.melvavik.ono.common.bluetooth.store

import com.melvavik.ono.common.bluetooth.enums.BluetoothState
import com.melvavik.ono.common.bluetooth.models.BluetoothDevice
import com.melvavik.ono.common.store.Action

sealed class BluetoothActions {

    data class StateChanged(val state: BluetoothState): Action.LoggedOnDebugOnlyFullContent()
    /**
     * Not a data class, so two instances are compared by identity, never equal.
     */
    class DiscoveryStarted: Action.LoggedOnDebugOnlyFullContent()
    data class DeviceDiscovered(val discoveredDevice: BluetoothDevice): Action.LoggedOnDebugOnlyFullContent()
    data class DevicePaired(val pairedDevice: BluetoothDevice): Action.LoggedOnDebugOnlyFullContent()
    data class DevicePairingFailed(
        val unpairedDevice: BluetoothDevice,
        val reason: String
    ): Action.LoggedOnDebugOnlyFullContent()

    /**
     * The shown mock service never dispatches UnpairingDevice, DeviceIsPairing or DeviceConnected.
     */
    data class UnpairingDevice(val deviceAddress: String) : Action.LoggedOnDebugOnlyFullContent()
    data class DeviceIsPairing(val device: BluetoothDevice): Action.LoggedOnDebugOnlyFullContent()
    class DiscoveryFinished: Action.LoggedOnDebugOnlyFullContent()
    data class DeviceConnected(val device: BluetoothDevice): Action.LoggedOnDebugOnlyFullContent()

}
