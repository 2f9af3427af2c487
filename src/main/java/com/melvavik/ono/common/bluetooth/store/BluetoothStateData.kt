package com.melvavik.ono.common.bluetooth.store

import com.melvavik.ono.common.bluetooth.enums.BluetoothState
import com.melvavik.ono.common.bluetooth.models.BluetoothDevice
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.ono.common.store.StoreData

/**
 * completedSearchRounds counts finished discovery rounds from zero. Discovery stops once
 * completedSearchRounds + 1 reaches timesToSearch.
 */
data class BluetoothStateData(
    val bluetoothState: BluetoothState,
    val shouldSearch: Boolean,
    val discoveredDevices: List<BluetoothDevice>,
    val isSearching: Boolean,
    val completedSearchRounds: Int,
    val timesToSearch: Int,
    val searchTerminalModel: TerminalModel? = null,
) : StoreData
