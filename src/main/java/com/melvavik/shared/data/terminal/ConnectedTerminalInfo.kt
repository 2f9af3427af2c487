/*
 * Holds what is known about one connected terminal; only isAllocated and connectionType are
 * non-null, and both have defaults.
 */
package com.melvavik.shared.data.terminal

import com.melvavik.ono.common.modules.terminal.enums.ConnectionType
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer

/**
 * serialNumber follows the defaulted parameters, so a caller that skips them must pass
 * serialNumber by name.
 */
data class ConnectedTerminalInfo(
    val address: String?,
    val manufacturer: Manufacturer?,
    val terminalType: String?,
    val isAllocated: Boolean = false,
    val connectionType: ConnectionType = ConnectionType.INTEGRATED,
    val serialNumber: String?
)
