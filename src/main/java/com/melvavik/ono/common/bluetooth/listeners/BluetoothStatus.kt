/*
 * Holds the Bluetooth power state and whether a search is running; state is an alias for
 * bluetoothState.
 */
package com.melvavik.ono.common.bluetooth.listeners

import com.melvavik.ono.common.bluetooth.enums.BluetoothState

data class BluetoothStatus(
    val bluetoothState: BluetoothState,
    val isSearching: Boolean,
) {
    val state: BluetoothState get() = bluetoothState
}
