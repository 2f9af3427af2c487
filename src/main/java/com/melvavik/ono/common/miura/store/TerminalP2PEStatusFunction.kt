/*
 * Handles the P2PE status reply during connection. It stores the reported P2PE status, advances
 * the connection status to GET_PED_CONFIG_INFO and requests the PED config info along with a new
 * connecting message.
 */
package com.melvavik.ono.common.miura.store

import com.melvavik.ono.common.miura.enums.MiuraConnectionStatus
import com.melvavik.ono.common.modules.terminal.TerminalActions
import com.melvavik.ono.common.store.StateMachineResult

internal class TerminalP2PEStatusFunction(
    private val state: MiuraStateMachine.MiuraData,
    private val action: MiuraActions.P2PEStatusInfo
) : Function0<StateMachineResult<MiuraStateMachine.MiuraData>> {
    /**
     * The stored p2peStatus is read later, when the software info step chooses between reporting
     * connected and starting RKI.
     */
    override fun invoke() =
        StateMachineResult(
            commands = listOf(
                TerminalActions.ConnectingMessageUpdated("Checking card machine config"),
                MiuraCommands.GetPEDConfigInfo()
            ),
            state = state.copy(
                connectionData = state.connectionData.copy(
                    connectionStatus = MiuraConnectionStatus.GET_PED_CONFIG_INFO,
                    p2peStatus = action.p2PEStatus
                )
            )
        )
}
