/*
 * Declares the operations a Bluetooth backend must provide to the store. None returns a value, so
 * results travel back as actions sent through the dispatch function handed to Dispatcher, as the
 * mock implementation shows.
 */
package com.melvavik.ono.common.bluetooth.service

import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.Dispatcher

abstract class BluetoothServiceProtocol(
    dispatch: (Action) -> Unit
) : Dispatcher(dispatch) {

    abstract fun showPairingDialog()
    abstract fun enableBluetooth()
    abstract fun startSearching()
    abstract fun fetchPairedDevices()
    abstract fun stopSearching()
    abstract fun pairDevice(address: String)
    abstract fun unpairDevice(address: String)
    abstract fun initState()
    abstract fun cancelPairing(address: String)

}
