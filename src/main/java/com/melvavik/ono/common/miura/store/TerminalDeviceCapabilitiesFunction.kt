/*
 * Handles the device capabilities reply during connection. It stores the capabilities, moves the
 * connection status to FETCHING_P2PE_STATUS_INFO and requests P2PE status info after an
 * IdleSession command. Serial and model updates are appended only when they can be read from the
 * capabilities.
 */
package com.melvavik.ono.common.miura.store

import com.melvavik.ono.common.miura.enums.MiuraConnectionStatus
import com.melvavik.ono.common.modules.terminal.TerminalActions
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.StateMachineResult

internal class TerminalDeviceCapabilitiesFunction(
    private val action: MiuraActions.DeviceCapabilities,
    private val state: MiuraStateMachine.MiuraData
) : Function0<StateMachineResult<MiuraStateMachine.MiuraData>> {
    override fun invoke(): StateMachineResult<MiuraStateMachine.MiuraData> {
        // Typing the list as Action lets terminal actions of other types be appended with +.
        return StateMachineResult(
            commands = listOf<Action>(
                TerminalActions.ConnectingMessageUpdated("Checking card machine P2PE status"),
                MiuraCommands.IdleSession(),
                MiuraCommands.GetP2PEStatusInfo(false)
            ).let {
                MiuraStateMachine.getCapabilityValue(action.deviceCapabilities, "serial")?.let { serial ->
                    it + TerminalActions.SerialNumberUpdated(serial)
                } ?: it
            }.let {
                // With both serial and model found, the list holds five commands in this order:
                // message, idle, P2PE request, serial, model.
                MiuraStateMachine.terminalModel(action.deviceCapabilities)?.let { terminalModel ->
                    it + TerminalModel.tryValueOf(terminalModel).let { model -> TerminalActions.ModelUpdated(model) }
                } ?: it
            },
            state = state.copy(
                connectionData = state.connectionData.copy(
                    connectionStatus = MiuraConnectionStatus.FETCHING_P2PE_STATUS_INFO,
                    deviceCapabilities = action.deviceCapabilities
                )
            )
        )
    }
}
