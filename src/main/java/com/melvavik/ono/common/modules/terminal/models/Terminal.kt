/*
 * Holds one terminal's identity, connection state and optional device details as a data class, so
 * changes are made by copying; terminalModel is the only var. The getters derive report maps from
 * it: getTerminalDebugInfo builds on getTerminalInfoMap, and isBusy and isConnectedOrConnecting
 * answer state questions.
 */
package com.melvavik.ono.common.modules.terminal.models

import com.melvavik.ono.common.modules.terminal.enums.ConnectionType
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.ono.common.modules.terminal.enums.TerminalState

data class Terminal(
    val address: String,
    val serialNumber: String,
    val manufacturer: Manufacturer,
    val model: TerminalModel,
    val state: TerminalState = TerminalState.DISCONNECTED,
    val connectionType: ConnectionType = ConnectionType.BLUETOOTH,
    val connectionError: String? = null,
    val statusMessage: String? = null,
    val terminalInfo: TerminalInfo? = null,
    var terminalModel: String? = null,
    val isPaired: Boolean = false,
    val connectionAttempted: Boolean = false,
    val availableUpdates: List<AvailableUpdate>? = null,
    val currentlyApplyingUpdate: AvailableUpdate? = null,
    val identifier: String? = null,
    val keys: Map<String, String>? = null,
    val ksn: Map<String, String>? = null,
    val fqSerialNumber: String? = null,
    val fqModel: TerminalModel? = null
) {
    fun getFQSerialNumber(): String {
        return serialNumber
    }

    /**
     * Lowercases the enum constant's name, so a model named P5 yields "p5".
     */
    fun getFQModel(): String {
        return model.name.lowercase()
    }


    /**
     * Every key is present even when terminalInfo is null: values become null and batteryState
     * becomes "Unplugged", since a null isCharging is not true. "os" and "software" repeat
     * firmwareVersion and sdkVersion.
     */
    fun getTerminalInfoMap(): Map<String, Any?> {
        return mapOf(
            "sdkVersion" to terminalInfo?.sdkVersion,
            "firmwareVersion" to terminalInfo?.firmwareVersion,
            "hardwareVersion" to terminalInfo?.hardwareVersion,
            "bootloaderVersion" to terminalInfo?.bootloaderVersion,
            "batteryLevel" to (terminalInfo?.batteryPercentage),
            "batteryState" to if (terminalInfo?.isCharging == true) "Charging" else "Unplugged",
            "os" to (terminalInfo?.firmwareVersion),
            "software" to (terminalInfo?.sdkVersion)
        )
    }

    fun getTerminalDebugInfo(): Map<String, Any?> {
        // Busy states are reported as connected, so BUSY_TIP_ENTRY appears as "CONNECTED" under
        // terminalState.
        val newState = when (state) {
            TerminalState.BUSY_TIP_ENTRY, TerminalState.BUSY -> TerminalState.CONNECTED
            else -> state
        }
        // With map plus, keys on the right win on a clash; none of these keys overlaps the info
        // map.
        return getTerminalInfoMap() + mapOf(
            "address" to address,
            "model" to model.name,
            "connectionType" to connectionType.name,
            "terminalState" to newState.name,
            "serial" to serialNumber,
            "make" to manufacturer.name
        )
    }

    fun isBusy(): Boolean = state in setOf(
        TerminalState.BUSY_TIP_ENTRY,
        TerminalState.BUSY
    )

    fun toShortString(): String {
        return "Terminal(S/N=$serialNumber, model=$model, conn=$connectionType)"
    }

    fun isIntegrated(): Boolean {
        return connectionType == ConnectionType.INTEGRATED
    }

    /**
     * Returns the string "supported" only for P5 and null for every other model, not a Boolean.
     */
    fun isSingleTapAndPinSupported(): String? {
        return when (model) {
            TerminalModel.P5 -> "supported"
            else -> null
        }
    }

    fun isConnectedOrConnecting(): Boolean {
        // Checks membership in the union of the two state sets that TerminalState defines.
        return state in (TerminalState.connectingStates + TerminalState.connectedStates)
    }
}
