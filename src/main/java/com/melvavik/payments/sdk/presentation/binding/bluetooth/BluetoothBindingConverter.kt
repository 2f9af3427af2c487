/*
 * Builds a BluetoothStatusBinding by matching the state constant's name; valueOf throws
 * IllegalArgumentException if BluetoothState has no such constant.
 */
package com.melvavik.payments.sdk.presentation.binding.bluetooth

import com.melvavik.ono.common.bluetooth.enums.BluetoothState
import com.melvavik.ono.common.bluetooth.listeners.BluetoothStatus

internal object BluetoothBindingConverter {

    fun fromData(bluetoothStatus: BluetoothStatus): BluetoothStatusBinding {
        return BluetoothStatusBinding().apply {
            state = BluetoothState.valueOf(bluetoothStatus.state.name)
        }
    }
}
