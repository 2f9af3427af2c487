/*
 * Begins disconnecting: only the connection status changes to DISCONNECTING, and the result issues
 * a DisconnectTerminal command plus a "Disconnecting..." message.
 */
package com.melvavik.ono.common.miura.store

import com.melvavik.ono.common.miura.enums.MiuraConnectionStatus
import com.melvavik.ono.common.miura.store.MiuraStateMachine.MiuraData
import com.melvavik.ono.common.modules.terminal.TerminalActions
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.store.StateMachineResult

internal class DisconnectTerminalUpdate(
    private val state: MiuraData
) : (Terminal) -> StateMachineResult<MiuraData> {

    /**
     * Copying connectionData keeps its terminal and other fields as they were, so only the status
     * moves, unlike ConnectTerminalUpdate, which rebuilds the whole object.
     */
    override fun invoke(terminal: Terminal) = StateMachineResult(
        state.copy(
            connectionData = state.connectionData.copy(
                connectionStatus = MiuraConnectionStatus.DISCONNECTING
            )
        ),
        listOf(
            MiuraCommands.DisconnectTerminal(),
            TerminalActions.ConnectingMessageUpdated("Disconnecting...")
        )
    )
}
