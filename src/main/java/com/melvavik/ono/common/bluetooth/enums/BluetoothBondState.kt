/*
 * The pairing states a BluetoothDevice can report; not paired is the default.
 */
package com.melvavik.ono.common.bluetooth.enums

enum class BluetoothBondState {
    STATE_PAIRED,
    STATE_PAIRING,
    STATE_NOT_PAIRED,
}
