/*
 * Simulates a Bluetooth backend by dispatching canned BluetoothActions at once on the calling
 * thread, with no real radio. Every call works from the fixed device list in the companion object.
 * Discovery sends DiscoveryStarted, one DeviceDiscovered per listed device, then
 * DiscoveryFinished. Pairing succeeds or fails depending on failPairingReason and on whether the
 * address is in the list.
 */
package com.melvavik.ono.common.bluetooth.service

import com.melvavik.ono.common.bluetooth.enums.BluetoothBondState
import com.melvavik.ono.common.bluetooth.enums.BluetoothState
import com.melvavik.ono.common.bluetooth.models.BluetoothDevice
import com.melvavik.ono.common.bluetooth.store.BluetoothActions
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.store.Action

class MockBluetoothService(
    dispatch: (Action) -> Unit
) : BluetoothServiceProtocol(dispatch) {

    companion object {
        /**
         * Shared by all instances. Lookups use find, which returns the first match, so
         * "mock:device:address5" resolves to "MIURA 456789" and never to the later "PP1234567890"
         * entry.
         */
        val bluetoothDevices = listOf(
            BluetoothDevice("mock:device:address1", "0123456789"),
            BluetoothDevice("mock:device:address2", "MPOS0123456789"),
            BluetoothDevice("mock:device:address3", "YOCO-GO-3012345"),
            BluetoothDevice("mock:device:address5", "MIURA 456789"),
            BluetoothDevice("mock:device:address6", "YOCO-PRO-654321"),
            BluetoothDevice("mock:device:address4", "YOCO-LITE-123456"),
            BluetoothDevice("mock:device:address5", "PP1234567890")
        )
    }

    /**
     * When set, every pairDevice call fails with this text, whatever the address.
     */
    var failPairingReason: String? = null

    val tag = "MockBluetoothService>"

    override fun showPairingDialog() { }

    override fun enableBluetooth() {
        dispatch(BluetoothActions.StateChanged(BluetoothState.STATE_ON))
    }

    override fun initState() {}

    /**
     * All three dispatch steps finish before this returns, so listeners see a complete scan within
     * a single call.
     */
    override fun startSearching() {
        dispatch(BluetoothActions.DiscoveryStarted())

        bluetoothDevices.forEach {
            dispatch(BluetoothActions.DeviceDiscovered(it))
        }

        dispatch(BluetoothActions.DiscoveryFinished())
    }

    override fun stopSearching() {
        dispatch(BluetoothActions.DiscoveryFinished())
    }

    /**
     * Reports the same seven devices with DeviceDiscovered rather than DevicePaired, and with
     * whatever bondState the list entries carry.
     */
    override fun fetchPairedDevices() {
        bluetoothDevices.forEach {
            dispatch(BluetoothActions.DeviceDiscovered(it))
        }
    }

    override fun pairDevice(address: String) {
        // The forced failure is checked first. Otherwise a known address, such as
        // "mock:device:address3", yields DevicePaired, and an unknown one yields
        // DevicePairingFailed with a placeholder name.
        val action = failPairingReason?.let {
            BluetoothActions.DevicePairingFailed(
                unpairedDevice = BluetoothDevice(
                    address = address,
                    name = "UNKNOWN DEVICE NAME",
                    bondState = BluetoothBondState.STATE_NOT_PAIRED
                ),
                reason = it
            )
        } ?: run {
            bluetoothDevices.find { it.address == address }?.let {
                // copy leaves the shared list entry unchanged; only the dispatched device is
                // marked STATE_PAIRED.
                BluetoothActions.DevicePaired(pairedDevice = it.copy(bondState = BluetoothBondState.STATE_PAIRED))
            } ?: run {
                BluetoothActions.DevicePairingFailed(
                    unpairedDevice = BluetoothDevice(
                        address = address,
                        name = "UNKNOWN DEVICE NAME",
                        bondState = BluetoothBondState.STATE_NOT_PAIRED
                    ),
                    reason = "MockBluetoothService: The specified address is not a part of mocked bluetooth devices"
                )
            }
        }

        dispatch(action)
    }

    /**
     * Unknown addresses get a nameless STATE_NOT_PAIRED device, so the dispatched action always
     * carries a device.
     */
    override fun unpairDevice(address: String) {
        val device = bluetoothDevices.find { it.address == address } ?: BluetoothDevice(
            address = address,
            name = null,
            bondState = BluetoothBondState.STATE_NOT_PAIRED
        )

        // Unpairing is reported through DevicePairingFailed, the same action used for a failed
        // pairing.
        dispatch(BluetoothActions.DevicePairingFailed(
            unpairedDevice = device,
            reason = "mock bluetooth service: unpairDevice"
        ))
    }

    /**
     * Only logs; no action is dispatched, so the store sees no state change.
     */
    override fun cancelPairing(address: String) {
        Logger.i(tag,"Cancel pairing for device: $address")
    }
}
