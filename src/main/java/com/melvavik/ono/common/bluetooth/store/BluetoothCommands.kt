/*
 * Lists the commands that BluetoothCommandDriver translates into service calls. Each nested class
 * extends Command.LoggedOnDebugOnlyFullContent, so BluetoothCommands itself is only a naming
 * group.
 */
package com.melvavik.ono.common.bluetooth.store

import com.melvavik.ono.common.store.Command

sealed class BluetoothCommands {

    /**
     * Commands without a payload are plain classes, so each instance is distinct under equality.
     */
    class EnableBluetooth: Command.LoggedOnDebugOnlyFullContent()
    class StartDiscovering: Command.LoggedOnDebugOnlyFullContent()
    class FetchPairedDevices: Command.LoggedOnDebugOnlyFullContent()
    class StopDiscovering: Command.LoggedOnDebugOnlyFullContent()
    class FetchInitialState: Command.LoggedOnDebugOnlyFullContent()

    /**
     * The address must match what the service uses to identify a device.
     */
    data class AbortDevicePairing(val address: String): Command.LoggedOnDebugOnlyFullContent()

    data class PairDevice(val address: String) : Command.LoggedOnDebugOnlyFullContent()

    data class UnpairDevice(val address: String) : Command.LoggedOnDebugOnlyFullContent()
}
