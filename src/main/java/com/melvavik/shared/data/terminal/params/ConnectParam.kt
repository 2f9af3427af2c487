/*
 * Carries what a connect request needs; manufacturer is a plain string, unlike the enum in
 * ConnectedTerminalInfo, and connectionType defaults to Bluetooth.
 */
package com.melvavik.shared.data.terminal.params

import com.melvavik.ono.common.modules.terminal.enums.ConnectionType
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel

data class ConnectParam(
    val address: String,
    val manufacturer: String,
    val serialNumber: String? = null,
    val model: TerminalModel? = null,
    val connectionType: ConnectionType = ConnectionType.BLUETOOTH
)
