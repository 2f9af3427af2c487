/*
 * A callback that receives each new BluetoothStatus from OnoSDKBluetooth.
 */
package com.melvavik.ono.common.bluetooth.listeners

interface BluetoothListener {
    fun bluetoothStatusUpdated(bluetoothStatus: BluetoothStatus)
}
