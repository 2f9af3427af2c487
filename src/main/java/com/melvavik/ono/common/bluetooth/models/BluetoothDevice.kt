package com.melvavik.ono.common.bluetooth.models

import com.melvavik.ono.common.bluetooth.enums.BluetoothBondState

/**
 * A Bluetooth device as the platform reports it.
 */
data class BluetoothDevice(
    val address: String,
    val name: String?,
    val bondState: BluetoothBondState = BluetoothBondState.STATE_NOT_PAIRED,
)
