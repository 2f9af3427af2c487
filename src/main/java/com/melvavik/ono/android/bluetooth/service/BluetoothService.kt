/*
 * Connects Android's Bluetooth adapter and system broadcasts to the SDK's action store. On
 * construction it registers two broadcast receivers. These turn adapter-state, discovery,
 * connection and bond intents into BluetoothActions passed to dispatch. The protocol methods drive
 * the adapter: enabling it, scanning, listing bonded devices, and pairing or unpairing devices.
 * Their results mostly come back through those same broadcasts rather than as return values. The
 * receivers and most methods run their work inside withBluetoothPermission. pairDevice and the
 * bond-state receiver share unpairingAddress so that re-pairing a bonded device becomes unpair,
 * wait for BOND_NONE, then pair.
 */
package com.melvavik.ono.android.bluetooth.service

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.melvavik.ono.common.bluetooth.enums.BluetoothBondState
import com.melvavik.ono.common.bluetooth.enums.BluetoothState
import com.melvavik.ono.common.bluetooth.models.BluetoothDevice as BluetoothDeviceFromModule
import com.melvavik.ono.common.bluetooth.service.BluetoothServiceProtocol
import com.melvavik.ono.common.bluetooth.store.BluetoothActions
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.utils.Messages
import java.io.PrintWriter
import java.io.StringWriter

class BluetoothService(context: Context, dispatch: (Action) -> Unit) :
    BluetoothServiceProtocol(dispatch) {
    val TAG = "OnoSDK> BluetoothModule> Service>"

    /**
     * Null when the device has no Bluetooth adapter; every use goes through a safe call, so the
     * methods that use it then do nothing.
     */
    private val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
    private var context: Context = context
    /**
     * Holds a single address: pairDevice sets it before unbonding, and the bond receiver clears it
     * when that address reaches BOND_NONE, so a second re-pair started meanwhile overwrites the
     * first.
     */
    private var unpairingAddress: String? = null

    /**
     * Handles adapter power-state changes and discovery start and finish, and forwards each as a
     * store action.
     */
    private val bluetoothAdapterReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(receiverContext: Context, intent: Intent) {
            withBluetoothPermission(receiverContext) {
                Logger.i(TAG, "Received adapter event ${intent.action}")
                when (intent.action) {
                    BluetoothAdapter.ACTION_STATE_CHANGED -> {
                        // A missing EXTRA_STATE falls back to ERROR, which matches no case and so
                        // ends in the else branch that dispatches UNKNOWN.
                        when (intent.getIntExtra(
                            BluetoothAdapter.EXTRA_STATE,
                            BluetoothAdapter.ERROR
                        )) {
                            BluetoothAdapter.STATE_ON -> dispatch(
                                BluetoothActions.StateChanged(
                                    BluetoothState.STATE_ON
                                )
                            )

                            BluetoothAdapter.STATE_OFF -> dispatch(
                                BluetoothActions.StateChanged(
                                    BluetoothState.STATE_OFF
                                )
                            )

                            BluetoothAdapter.STATE_TURNING_ON -> dispatch(
                                BluetoothActions.StateChanged(
                                    BluetoothState.STATE_TURNING_ON
                                )
                            )

                            BluetoothAdapter.STATE_TURNING_OFF -> dispatch(
                                BluetoothActions.StateChanged(
                                    BluetoothState.STATE_TURNING_OFF
                                )
                            )

                            else -> {
                                Logger.i(
                                    TAG,
                                    "Unrecognized bluetooth state received: " + intent.getIntExtra(
                                        BluetoothAdapter.EXTRA_STATE,
                                        BluetoothAdapter.ERROR
                                    ) + ", ignoring"
                                )
                                dispatch(
                                    BluetoothActions.StateChanged(
                                        BluetoothState.UNKNOWN
                                    )
                                )
                            }
                        }
                    }

                    BluetoothAdapter.ACTION_DISCOVERY_STARTED -> {
                        dispatch(BluetoothActions.DiscoveryStarted())
                    }

                    BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                        dispatch(BluetoothActions.DiscoveryFinished())
                    }
                }
            }
        }
    }

    /**
     * Handles per-device intents; intents whose action has no branch below only produce the log
     * line.
     */
    private val bluetoothDeviceReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(receiverContext: Context, intent: Intent) {
            withBluetoothPermission(receiverContext) {
                Logger.i(TAG, "Received device event ${intent.action}")
                when (intent.action) {
                    BluetoothDevice.ACTION_ACL_CONNECTED -> {
                        // getParcelableExtra can return null, in which case the safe call skips
                        // the dispatch entirely.
                        intent.getParcelableExtra<BluetoothDevice?>(BluetoothDevice.EXTRA_DEVICE)?.let {
                            dispatch(BluetoothActions.DeviceConnected(it.toOnoBluetoothDevice()))
                        }
                    }

                    BluetoothDevice.ACTION_FOUND -> {
                        intent.getParcelableExtra<BluetoothDevice?>(BluetoothDevice.EXTRA_DEVICE)
                            ?.let {
                                dispatch(
                                    BluetoothActions.DeviceDiscovered(
                                        it.toOnoBluetoothDevice()
                                    )
                                )

                            }
                    }

                    BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                        // The action is chosen from the device's bondState read at receive time,
                        // not from the intent's bond-state extra.
                        val dispatchAction: (BluetoothDevice) -> Unit = { device: BluetoothDevice ->
                            val action: Action? = when (device.bondState) {
                                BluetoothDevice.BOND_BONDED -> {
                                    BluetoothActions.DevicePaired(device.toOnoBluetoothDevice())
                                }

                                BluetoothDevice.BOND_BONDING -> {
                                    BluetoothActions.DeviceIsPairing(device.toOnoBluetoothDevice())
                                }

                                BluetoothDevice.BOND_NONE -> {
                                    // The unpair step of pairDevice finished: pair again
                                    if (device.address == unpairingAddress) {
                                        // Cleared before calling pairDevice, so the pair it starts
                                        // is a plain createBond and a later BOND_NONE is treated
                                        // as a failure rather than looping.
                                        unpairingAddress = null
                                        device.address.let {
                                            // pairDevice now sees BOND_NONE and calls createBond;
                                            // null means no action is dispatched here, because the
                                            // new bond's own broadcasts report progress.
                                            pairDevice(it)
                                            null
                                        }
                                    } else {
                                        // Any other drop to BOND_NONE is reported as a pairing
                                        // failure. This includes an unpair started by unpairDevice
                                        // or a cancelled bonding.
                                        BluetoothActions.DevicePairingFailed(
                                            device.toOnoBluetoothDevice(),
                                            Messages.Error.DEVICE_NOT_PAIRED
                                        )
                                    }
                                }

                                else -> {
                                    null
                                }
                            }
                            action?.let { dispatch(it) }

                        }

                        intent.getParcelableExtra<BluetoothDevice?>(BluetoothDevice.EXTRA_DEVICE)
                            ?.let(dispatchAction)
                    }
                }
            }
        }
    }

    /**
     * Each action gets its own registerReceiver call on the constructor's context. Device-level
     * actions go to bluetoothDeviceReceiver and adapter-level ones to bluetoothAdapterReceiver.
     */
    init {
        context.registerReceiver(bluetoothDeviceReceiver, IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED))
        context.registerReceiver(bluetoothDeviceReceiver, IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED))
        context.registerReceiver(bluetoothDeviceReceiver, IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED))

        context.registerReceiver(bluetoothDeviceReceiver, IntentFilter(BluetoothDevice.ACTION_FOUND))
        context.registerReceiver(bluetoothDeviceReceiver, IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED))

        context.registerReceiver(bluetoothAdapterReceiver, IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
        context.registerReceiver(bluetoothAdapterReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        context.registerReceiver(bluetoothAdapterReceiver, IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED))
        context.registerReceiver(bluetoothDeviceReceiver, IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST))
    }

    /**
     * Helper Extension function to convert from Android SDK BluetoothDevice to its instance in our own SDK.
     */
    private fun BluetoothDevice.toOnoBluetoothDevice(): BluetoothDeviceFromModule {
        // Bond states other than BONDED and BONDING map to STATE_NOT_PAIRED; the name is passed
        // through as the platform returns it.
        return BluetoothDeviceFromModule(
            this.address,
            this.name,
            when (this.bondState) {
                BluetoothDevice.BOND_BONDED -> BluetoothBondState.STATE_PAIRED
                BluetoothDevice.BOND_BONDING -> BluetoothBondState.STATE_PAIRING
                else -> BluetoothBondState.STATE_NOT_PAIRED
            })
    }

    /**
     * The power change is not reported here; it arrives as ACTION_STATE_CHANGED and becomes a
     * StateChanged action.
     */
    override fun enableBluetooth() {
        withBluetoothPermission(this@BluetoothService.context) {
            bluetoothAdapter?.enable()
        }
    }

    /**
     * Found devices come back through ACTION_FOUND as DeviceDiscovered, and the scan's start and
     * end through the adapter receiver.
     */
    override fun startSearching() {
        Logger.i(TAG, "startSearching");
        withBluetoothPermission(this@BluetoothService.context) {
            bluetoothAdapter?.startDiscovery();
        }

    }

    override fun stopSearching() {
        withBluetoothPermission(this@BluetoothService.context) {
            bluetoothAdapter?.cancelDiscovery();
        }
    }

    override fun fetchPairedDevices() {
        withBluetoothPermission(this@BluetoothService.context) {
            // With no adapter the loop runs over an empty set and dispatches nothing.
            for (device in bluetoothAdapter?.bondedDevices ?: emptySet()) {
                Logger.i(TAG, "Found bonded device: ${device.name}")

                // Bonded devices use the same DeviceDiscovered action as scan results; each
                // carries STATE_PAIRED from the conversion.
                dispatch(
                    BluetoothActions.DeviceDiscovered(
                        device.toOnoBluetoothDevice()
                    )
                )
            }
        }
    }

    /**
     * Runs without the permission check. It reports only ON or OFF, and OFF also covers a missing
     * adapter.
     */
    override fun initState() {
        dispatch(
            BluetoothActions.StateChanged(
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled) BluetoothState.STATE_ON else BluetoothState.STATE_OFF
            )
        )
    }

    /**
     * If a device is already paired, it is unpaired first, giving the workflow:
     * 1) unpair
     * 2) wait for broadcast
     * 3) pair again
     * In that case BluetoothActions.UnpairingDevice is dispatched and the address is remembered, so that when the
     * bond state broadcast reports the device as unpaired, this method is simply invoked again, this time without
     * first unpairing.
     */
    override fun pairDevice(address: String) {
        withBluetoothPermission(this@BluetoothService.context) {
            Logger.i(TAG, "Pair device: $address")
            // A null result happens only when there is no adapter.
            val bluetoothDevice = bluetoothAdapter?.getRemoteDevice(address)
            if (bluetoothDevice == null) {
                Logger.w(TAG, "pairDevice: NoOp because there's no device with address: $address")
                // Returns only from the lambda passed to withBluetoothPermission, ending this
                // call.
                return@withBluetoothPermission
            }
            Logger.i(TAG, "BluetoothDevice has bondState " + bluetoothDevice.bondState)
            // Only BOND_NONE pairs straight away; BONDED and BONDING both take the unpair-first
            // path.
            if (bluetoothDevice.bondState == BluetoothDevice.BOND_NONE) {
                // Progress is then reported by the bond receiver: BONDING becomes DeviceIsPairing,
                // BONDED becomes DevicePaired, and a fall back to BOND_NONE becomes
                // DevicePairingFailed.
                bluetoothDevice.javaClass.getMethod("createBond").invoke(bluetoothDevice);
            } else {
                try {
                    dispatch(
                        BluetoothActions.UnpairingDevice(
                            address
                        )
                    )
                    // Must be set before removeBond so that the BOND_NONE broadcast it causes
                    // finds the address and triggers the second pairDevice call.
                    unpairingAddress = address
                    Logger.i(TAG, "Unpair Device($address) first");

                    // Called by reflection. If it throws, the catch only logs, and
                    // unpairingAddress stays set to this address.
                    bluetoothDevice.javaClass.getMethod("removeBond").invoke(bluetoothDevice);
                } catch (e: java.lang.Exception) {
                    // The stack trace is rendered into a string so Logger can take it as part of
                    // the message text.
                    val errors = StringWriter()
                    e.printStackTrace(PrintWriter(errors))
                    Logger.e(TAG, "Unable to unpair device: " + bluetoothDevice.name + "\n" + errors)
                }
            }
        }
    }

    /**
     * The outcome is reported by the bond receiver: a bond that ends in BOND_NONE is dispatched as
     * DevicePairingFailed.
     */
    override fun cancelPairing(address: String) {
        withBluetoothPermission(this@BluetoothService.context) {
            val bluetoothDevice = bluetoothAdapter?.getRemoteDevice(address)
            if (bluetoothDevice == null) {
                Logger.w(TAG, "cancelPairing: NoOp because there's no device with address: $address")
                return@withBluetoothPermission
            }

            try {
                Logger.i(TAG, "cancel pairing device:" + (bluetoothDevice.name ?: address))
                // Both calls share one try block, so if this reflective call throws,
                // cancelBondProcess is not attempted.
                bluetoothDevice.javaClass.getMethod("cancelPairingUserInput").invoke(bluetoothDevice)
                bluetoothDevice.javaClass.getMethod("cancelBondProcess").invoke(bluetoothDevice)
            } catch (e: Exception) {
                Logger.e(TAG, "Unable to cancel pairing with device: ${bluetoothDevice.name ?: address}, cause: ${e.localizedMessage}")
            }
        }

    }

    /**
     * unpairingAddress is not set here, so the resulting BOND_NONE broadcast is dispatched as
     * DevicePairingFailed with DEVICE_NOT_PAIRED.
     */
    override fun unpairDevice(address: String) {
        withBluetoothPermission(this@BluetoothService.context) {
            val bluetoothDevice = bluetoothAdapter?.getRemoteDevice(address)
            if (bluetoothDevice == null) {
                Logger.w(TAG, "unpairDevice: NoOp because there's no device with address: $address")
                return@withBluetoothPermission
            }

            try {
                Logger.i(TAG, "unpairing device: " + (bluetoothDevice.name ?: address))
                bluetoothDevice.javaClass.getMethod("removeBond").invoke(bluetoothDevice)
            } catch (e: Exception) {
                Logger.e(TAG, "Unable to unpair device: ${bluetoothDevice.name ?: address}, cause: ${e.localizedMessage}")
            }
        }
    }

    override fun showPairingDialog() {
        // Every call throws; nothing is dispatched.
        throw NotImplementedError("An operation is not implemented: showPairingDialog not supported on Android devices")
    }

    // Checks permission before applying the callback provided
    fun withBluetoothPermission(context: Context, callback: () -> Unit) {

        // On API 31 and above, both BLUETOOTH_CONNECT and BLUETOOTH_SCAN must be granted,
        // otherwise the callback is skipped with no log and no action. Below API 31 the callback
        // always runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.BLUETOOTH_CONNECT
                ) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.BLUETOOTH_SCAN
                ) == PackageManager.PERMISSION_GRANTED
            ) callback()
            else {
                return
            }
        } else {
            callback()
        }
    }
}
