/*
 * The Bluetooth power states carried in BluetoothStatus, plus UNKNOWN.
 */
package com.melvavik.ono.common.bluetooth.enums

enum class BluetoothState {
    STATE_ON,
    STATE_OFF,
    STATE_TURNING_ON,
    STATE_TURNING_OFF,
    UNKNOWN,
}
