/*
 * Contract for finding, pairing, connecting to and disconnecting from terminals. Search results
 * and the connected terminal arrive as LiveData of DataResult. stopSearch ends a search, and
 * setTerminalRepoListener switches listening on or off.
 */
package com.melvavik.shared.data

import androidx.lifecycle.LiveData
import com.melvavik.ono.common.modules.terminal.enums.ConnectionType
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.shared.data.result.DataResult

interface TerminalRepository {
    fun searchTerminals(): LiveData<DataResult<List<Terminal>>>
    /**
     * serialNumber and model may be null, and connectionType defaults to BLUETOOTH.
     */
    fun connectToTerminal(
        address: String,
        manufacturer: String,
        serialNumber: String?,
        model: TerminalModel?,
        connectionType: ConnectionType = ConnectionType.BLUETOOTH
    )
    fun disconnectFromTerminal()
    fun getConnectedTerminal(): LiveData<DataResult<Terminal>>
    fun stopSearch()
    fun pairToTerminal(address: String, manufacturer: String)
    fun hasPairedDevice(): Boolean
    fun clearTerminalState()
    fun setTerminalRepoListener(startListener: Boolean)
}
