/*
 * A singleton that holds at most one BluetoothListener, fed from the store through storeListener;
 * enableBluetooth sends the enable command into the store.
 */
package com.melvavik.ono.common.bluetooth

import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.bluetooth.listeners.BluetoothListener
import com.melvavik.ono.common.bluetooth.listeners.BluetoothStatus
import com.melvavik.ono.common.bluetooth.store.BluetoothCommands
import com.melvavik.ono.common.bluetooth.store.BluetoothStateMachine
import com.melvavik.ono.common.store.StoreListener

/**
 * The Bluetooth status for the app, and the request to switch Bluetooth on.
 */
object OnoSDKBluetooth {

    private var listener: BluetoothListener? = null

    /**
     * Registered by [BluetoothModule]: passes each change of the Bluetooth status to the listener.
     */
    internal val storeListener = StoreListener({ BluetoothStateMachine.getBluetoothState(it) }) {
        // The listener field is read on every change, so a listener set or cleared later takes
        // effect at once; when none is set, the status is dropped.
        listener?.bluetoothStatusUpdated(it as BluetoothStatus)
    }

    /**
     * The listener also gets the current status at once, when the Bluetooth module is loaded.
     */
    fun setListener(bluetoothListener: BluetoothListener?) {
        listener = bluetoothListener
        // Without a store, or before the Bluetooth state is in it, the listener is only saved and
        // no status is sent right away.
        val state = OnoSDK.store?.currentState ?: return
        if (state.containsKey(BluetoothStateMachine.name)) {
            bluetoothListener?.bluetoothStatusUpdated(BluetoothStateMachine.getBluetoothState(state))
        }
    }

    fun enableBluetooth() {
        OnoSDK.store().dispatchAction(BluetoothCommands.EnableBluetooth(), "OnoSDKBluetooth")
    }
}
