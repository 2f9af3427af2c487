/*
 * Maps a lower-layer Terminal into a TerminalBinding, copying fields one by one and deriving a
 * display name and a TerminalType. The type mapping prefers the terminal model and consults the
 * manufacturer only when the model is UNKNOWN.
 */
package com.melvavik.payments.sdk.presentation.binding.terminal

import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.ono.common.modules.terminal.enums.TerminalState
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType
import com.melvavik.shared.data.terminal.describeTerminal

object TerminalConverter {
    fun fromData(terminal: Terminal) = TerminalBinding().apply {
        // A known model names itself; an UNKNOWN model falls back to the manufacturer's
        // description.
        name = if (terminal.model != TerminalModel.UNKNOWN) TerminalModel.describe(terminal.model)
        else terminal.manufacturer.describeTerminal()

        address = terminal.address
        serialNumber = terminal.serialNumber
        manufacturer = Manufacturer.valueOf(terminal.manufacturer.name)
        // Resolved by constant name, so valueOf throws IllegalArgumentException if no
        // TerminalState has that name.
        state = TerminalState.valueOf(terminal.state.name)
        connectionError = terminal.connectionError
        isPaired = terminal.isPaired
        type = fromData(terminal.model, terminal.manufacturer)
        model = terminal.model
        stateMessage = terminal.statusMessage
        // Assigned after manufacturer, because the connectionType fallback reads manufacturer.
        connectionType = terminal.connectionType
    }

    /**
     * For example, model P12 gives P12 whatever the manufacturer, model UNKNOWN with KOZEN gives
     * P5, and UNKNOWN with an unlisted manufacturer such as MIURA gives PRO_LITE.
     */
    fun fromData(model: TerminalModel, manufacturer: Manufacturer): TerminalType {
        if (model != TerminalModel.UNKNOWN) {
            return when (model) {
                // Both QPOS variants share the QPOS_MINI type, and any other known model falls
                // through to SHUTTLE.
                TerminalModel.QPOS, TerminalModel.QPOS_MINI -> TerminalType.QPOS_MINI
                TerminalModel.M010 -> TerminalType.M010
                TerminalModel.BLUE_PAD55 -> TerminalType.BLUEPAD_55
                TerminalModel.P5 -> TerminalType.P5
                TerminalModel.P12 -> TerminalType.P12
                TerminalModel.N86 -> TerminalType.N86
                else -> TerminalType.SHUTTLE
            }
        } else {
            return when (manufacturer) {
                Manufacturer.GARDAZO -> TerminalType.QPOS_MINI
                Manufacturer.DATECS -> TerminalType.BLUEPAD_55
                Manufacturer.KOZEN -> TerminalType.P5
                Manufacturer.NEXGO -> TerminalType.N86
                else -> TerminalType.PRO_LITE
            }
        }
    }
}
