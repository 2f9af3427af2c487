/*
 * Handles a battery status reply during connection. It stores the reported battery status,
 * advances the connection status to GET_TERMINAL_SOFTWARE_INFO, requests the terminal software
 * info and updates the connecting message.
 */
package com.melvavik.ono.common.miura.store

import com.melvavik.ono.common.miura.enums.MiuraConnectionStatus
import com.melvavik.ono.common.modules.terminal.TerminalActions
import com.melvavik.ono.common.store.StateMachineResult

internal class TerminalBatteryStatusFunction(
    private val state: MiuraStateMachine.MiuraData,
    private val action: MiuraActions.BatteryStatusInfo
) : Function0<StateMachineResult<MiuraStateMachine.MiuraData>> {
    /**
     * Only connectionData changes; transaction data in the state is carried over as is.
     */
    override fun invoke() =
        StateMachineResult(
            commands = listOf(
                TerminalActions.ConnectingMessageUpdated("Checking Software Info"),
                MiuraCommands.GetTerminalSoftwareInfo()
            ),
            state = state.copy(
                connectionData = state.connectionData.copy(
                    connectionStatus = MiuraConnectionStatus.GET_TERMINAL_SOFTWARE_INFO,
                    batteryStatus = action.batteryStatus
                )
            )
        )
}
