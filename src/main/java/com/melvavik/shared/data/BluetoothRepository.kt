/*
 * Bluetooth status arrives as LiveData of DataResult, while isBluetoothEnabled answers at once;
 * enableBluetooth and setBluetoothRepoListener return nothing.
 */
package com.melvavik.shared.data

import androidx.lifecycle.LiveData
import com.melvavik.ono.common.bluetooth.listeners.BluetoothStatus
import com.melvavik.shared.data.result.DataResult

interface BluetoothRepository {
    fun setBluetoothRepoListener()
    fun getBluetoothStatus(): LiveData<DataResult<BluetoothStatus>>
    fun isBluetoothEnabled(): Boolean
    fun enableBluetooth()
}
