/*
 * Plugs Bluetooth into the store. It supplies the shared BluetoothStateMachine object, a new
 * BluetoothCommandDriver around the given service, and the listener from OnoSDKBluetooth that
 * forwards status changes. Every module instance makes its own driver but reuses the same state
 * machine and listener objects.
 */
package com.melvavik.ono.common.bluetooth

import com.melvavik.ono.common.OnoSDKModule
import com.melvavik.ono.common.bluetooth.service.BluetoothServiceProtocol
import com.melvavik.ono.common.bluetooth.store.BluetoothCommandDriver
import com.melvavik.ono.common.bluetooth.store.BluetoothStateMachine
import com.melvavik.ono.common.store.CommandDriver
import com.melvavik.ono.common.store.StateMachine
import com.melvavik.ono.common.store.StoreData
import com.melvavik.ono.common.store.StoreListener

/**
 * Bluetooth discovery, pairing and status; the service is the platform's Bluetooth.
 */
class BluetoothModule(bluetoothService: BluetoothServiceProtocol) : OnoSDKModule {
    override val stateMachines: List<StateMachine<out StoreData>> = listOf(BluetoothStateMachine)
    override val commandDrivers: List<CommandDriver> = listOf(BluetoothCommandDriver(bluetoothService))
    override val storeListeners: List<StoreListener> = listOf(OnoSDKBluetooth.storeListener)
}
