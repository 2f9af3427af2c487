/*
 * Reduces Bluetooth actions into a new BluetoothStateData plus a list of commands to run, always
 * by copying the current data rather than changing it. A search starts when StartSearching sets
 * shouldSearch. If the adapter is off, only EnableBluetooth is issued, and the later STATE_ON
 * action resumes discovery. Each DiscoveryFinished either restarts discovery or, once the allowed
 * rounds are used up or searching was stopped, clears the search flags. Turning Bluetooth off
 * resets everything to initialState. Devices are kept in one list keyed by address, and
 * getBluetoothState reads this machine's entry from the shared store map under name.
 */
package com.melvavik.ono.common.bluetooth.store

import com.melvavik.ono.common.bluetooth.enums.BluetoothState
import com.melvavik.ono.common.bluetooth.listeners.BluetoothStatus
import com.melvavik.ono.common.bluetooth.models.BluetoothErrorDetails
import com.melvavik.ono.common.modules.terminal.TerminalActions
import com.melvavik.ono.common.modules.terminal.TerminalCommands
import com.melvavik.ono.common.modules.terminal.enums.ConnectionType
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.Command
import com.melvavik.ono.common.store.StateMachine
import com.melvavik.ono.common.store.StateMachineResult
import com.melvavik.ono.common.store.StoreActions
import com.melvavik.ono.common.store.StoreData

/**
 * Stateless singleton; all state lives in the BluetoothStateData passed in and returned.
 */
object BluetoothStateMachine : StateMachine<BluetoothStateData> {
    const val TAG = "OnoSDK> BluetoothModule> StateMachine>"

    /**
     * getBluetoothState looks up this machine's data in the store map under this key.
     */
    override val name: String = "Bluetooth"

    /**
     * Besides being the starting point, this is the reset target when Bluetooth goes off, so the
     * device list, the pending search and the round counter are all discarded then; five rounds
     * are allowed per search.
     */
    override val initialState = BluetoothStateData(
        bluetoothState = BluetoothState.STATE_OFF,
        shouldSearch = false,
        discoveredDevices = emptyList(),
        isSearching = false,
        completedSearchRounds = 0,
        timesToSearch = 5,
    )

    override fun consumeAction(
        storeData: StoreData,
        action: Action,
    ): StateMachineResult<BluetoothStateData> {
        val castState = castStoreData(storeData)

        // The final else branch returns the state unchanged with no commands given, so unknown
        // actions are ignored.
        return when (action) {
            is BluetoothActions.StateChanged -> {
                return when (action.state) {
                    BluetoothState.STATE_ON -> {
                        // Example: going from OFF to ON with shouldSearch true yields
                        // FetchPairedDevices then StartDiscovering; an ON to ON repeat with
                        // shouldSearch false yields no commands.
                        val commands = mutableListOf<Command>()

                        // Paired devices are only fetched when Bluetooth has just been turned on
                        if (castState.bluetoothState != BluetoothState.STATE_ON) {
                            commands.add(BluetoothCommands.FetchPairedDevices())
                        }

                        // shouldSearch can be left set by StartSearching while the adapter was
                        // off, so the search it asked for starts here once Bluetooth reports on.
                        if (castState.shouldSearch) {
                            commands.add(BluetoothCommands.StartDiscovering())
                        }

                        return StateMachineResult(
                            state = castState.copy(bluetoothState = action.state),
                            commands = commands,
                        )
                    }

                    // The cleared BLUETOOTH connection type is passed along in the command list
                    // with a BluetoothDisabled error, so the terminal side sees the link drop
                    // together with the reset.
                    BluetoothState.STATE_OFF, BluetoothState.STATE_TURNING_OFF ->
                        StateMachineResult(
                            state = initialState.copy(
                                bluetoothState = action.state,
                                isSearching = false,
                            ),
                            commands = listOf(
                                TerminalActions.TerminalConnectionTypeCleared(
                                    ConnectionType.BLUETOOTH,
                                    BluetoothErrorDetails.BluetoothDisabled(null),
                                ),
                            ),
                        )
                    else ->
                        StateMachineResult(
                            state = castState.copy(
                                bluetoothState = action.state,
                            ),
                        )
                }
            }

            is StoreActions.InitialState ->
                StateMachineResult(
                    state = castState,
                    commands = listOf(
                        BluetoothCommands.FetchInitialState(),
                    ),
                )

            is BluetoothActions.DiscoveryStarted ->
                StateMachineResult(
                    state = castState.copy(
                        isSearching = true,
                    ),
                )

            // Discovery is restarted until the number of allowed search rounds is used up
            is BluetoothActions.DiscoveryFinished ->
                if ((castState.completedSearchRounds + 1) < castState.timesToSearch && castState.shouldSearch) {
                    // With timesToSearch 5, finishing rounds 0 to 3 restarts discovery and raises
                    // the counter to 1 to 4; at counter 4, 4 + 1 < 5 fails, so discovery runs five
                    // times in all.
                    StateMachineResult(
                        state = castState.copy(
                            completedSearchRounds = castState.completedSearchRounds + 1,
                        ),
                        commands = listOf(
                            BluetoothCommands.StartDiscovering(),
                        ),
                    )
                } else {
                    // Also reached when StopSearching has cleared shouldSearch; resetting the
                    // counter to 0 gives the next search its full number of rounds.
                    StateMachineResult(
                        state = castState.copy(
                            shouldSearch = false,
                            isSearching = false,
                            completedSearchRounds = 0,
                        ),
                    )
                }

            is BluetoothActions.DeviceDiscovered ->
                StateMachineResult(
                    state = castState.copy(
                        discoveredDevices = castState.discoveredDevices
                            .filterNot { it.address == action.discoveredDevice.address }
                            .plus(action.discoveredDevice),
                    ),
                )

            is TerminalCommands.PairTerminal ->
                pairDevice(castState, action)

            is BluetoothActions.DevicePaired ->
                devicePaired(castState, action)

            is BluetoothActions.DevicePairingFailed ->
                devicePairingFailed(castState, action)

            is TerminalActions.StartSearching ->
                if (!castState.isSearching) {
                    // isSearching only turns true on DiscoveryStarted, so a second StartSearching
                    // that arrives before that action is handled again rather than ignored.
                    val data =
                        castState.copy(
                            shouldSearch = true,
                            searchTerminalModel = action.terminalModel,
                        )

                    // Discovery is not requested here; it waits for the STATE_ON transition, which
                    // reads shouldSearch.
                    if (castState.bluetoothState != BluetoothState.STATE_ON) {
                        StateMachineResult(
                            state = data,
                            commands = listOf(
                                BluetoothCommands.EnableBluetooth(),
                            ),
                        )
                    } else {
                        // The adapter is already on, so no STATE_ON transition will come to start
                        // discovery, and both commands are issued directly.
                        StateMachineResult(
                            state = data,
                            commands = listOf(
                                BluetoothCommands.FetchPairedDevices(),
                                BluetoothCommands.StartDiscovering(),
                            ),
                        )
                    }
                } else {
                    StateMachineResult(state = castState)
                }

            is TerminalActions.StopSearching ->
                if (castState.isSearching) {
                    // isSearching stays true until DiscoveryFinished arrives; clearing
                    // shouldSearch makes that action take the reset branch instead of restarting.
                    StateMachineResult(
                        state = castState.copy(
                            shouldSearch = false,
                        ),
                        commands = listOf(
                            BluetoothCommands.StopDiscovering(),
                        ),
                    )
                } else {
                    // Nothing changes here, so a shouldSearch flag set while Bluetooth was still
                    // off stays set.
                    StateMachineResult(state = castState)
                }

            else ->
                StateMachineResult(state = castState)
        }
    }

    /**
     * The failed device replaces any entry with the same address and moves to the end of the list;
     * for example [A, B, C] with B failing becomes [A, C, B'].
     */
    private fun devicePairingFailed(
        state: BluetoothStateData,
        action: BluetoothActions.DevicePairingFailed,
    ): StateMachineResult<BluetoothStateData> {
        val devices =
            state.discoveredDevices
                .filterNot { it.address == action.unpairedDevice.address }
                .plus(action.unpairedDevice)

        return StateMachineResult(
            state = state.copy(discoveredDevices = devices),
        )
    }

    /**
     * Same replace-by-address rule as discovery and failed pairing, so each address appears at
     * most once and the newest copy is last.
     */
    private fun devicePaired(
        state: BluetoothStateData,
        action: BluetoothActions.DevicePaired,
    ): StateMachineResult<BluetoothStateData> {
        val devices =
            state.discoveredDevices
                .filterNot { it.address == action.pairedDevice.address }
                .plus(action.pairedDevice)

        return StateMachineResult(
            state = state.copy(discoveredDevices = devices),
        )
    }

    /**
     * Only the terminal's address is forwarded and the state is left as it is; the device list
     * changes later through the DevicePaired or DevicePairingFailed handling.
     */
    private fun pairDevice(
        state: BluetoothStateData,
        action: TerminalCommands.PairTerminal,
    ): StateMachineResult<BluetoothStateData> =
        StateMachineResult(
            state = state,
            commands = listOf(
                BluetoothCommands.PairDevice(action.terminal.address),
            ),
        )

    /**
     * The cast throws if the map has no entry under name or holds another type, so this needs the
     * store to have been set up with this machine.
     */
    fun getBluetoothState(state: Map<String, StoreData>): BluetoothStatus =
        (state[name] as BluetoothStateData).let {
            // Only the adapter state and the searching flag are exposed; the device list and the
            // round counters stay internal.
            BluetoothStatus(bluetoothState = it.bluetoothState, isSearching = it.isSearching)
        }
}
