/*
 * Translates terminal data between the cloud payments protobuf types and the app's own terminal
 * model, manufacturer and connection enums. A full proto terminal becomes an app Terminal tagged
 * as a cloud integration, while the two model mappers convert the model enum in each direction.
 */
package com.melvavik.ono.common.cloud.client

import com.melvavik.cloud.payments.client.api.v1.Terminal as ProtoTerminal
import com.melvavik.cloud.payments.client.api.v1.TerminalModel as ProtoTerminalModel
import com.melvavik.ono.common.modules.terminal.enums.ConnectionType
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.ono.common.modules.terminal.models.Terminal

object CloudClientUtils {
    fun protoToOnoTerminal(terminal: ProtoTerminal): Terminal {
        // As an expression, this when must cover every proto model value, so a new proto model
        // needs a branch here and in toOnoTerminalModel.
        val (manufacturer, model) = when (terminal.model) {
            ProtoTerminalModel.TERMINAL_MODEL_UNSPECIFIED -> Manufacturer.UNKNOWN to TerminalModel.UNKNOWN
            ProtoTerminalModel.NEO_TOUCH -> Manufacturer.KOZEN to TerminalModel.P12
            ProtoTerminalModel.KHUMO -> Manufacturer.KOZEN to TerminalModel.P5
            ProtoTerminalModel.KHUMO_PRINT -> Manufacturer.NEXGO to TerminalModel.N86
        }

        // The proto uuid is stored as the terminal's address.
        return Terminal(
            address = terminal.uuid,
            serialNumber = terminal.serial_number,
            model = model,
            manufacturer = manufacturer,
            connectionType = ConnectionType.CLOUD_INTEGRATION
        )
    }

    fun toOnoTerminalModel(terminalModel: ProtoTerminalModel) = when (terminalModel) {
        ProtoTerminalModel.TERMINAL_MODEL_UNSPECIFIED -> TerminalModel.UNKNOWN
        ProtoTerminalModel.NEO_TOUCH -> TerminalModel.P12
        ProtoTerminalModel.KHUMO -> TerminalModel.P5
        ProtoTerminalModel.KHUMO_PRINT -> TerminalModel.N86
    }

    /**
     * Any value other than P12, P5 and N86, such as UNKNOWN, falls to TERMINAL_MODEL_UNSPECIFIED,
     * which toOnoTerminalModel turns back into UNKNOWN.
     */
    fun fromOnoTerminalModel(terminalModel: TerminalModel) = when (terminalModel) {
        TerminalModel.P12 -> ProtoTerminalModel.NEO_TOUCH
        TerminalModel.P5 -> ProtoTerminalModel.KHUMO
        TerminalModel.N86 -> ProtoTerminalModel.KHUMO_PRINT
        else -> ProtoTerminalModel.TERMINAL_MODEL_UNSPECIFIED
    }
}
