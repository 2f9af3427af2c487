/*
 * Starts a connection to the terminal named in the ConnectTerminal command: the connection data is
 * replaced with a CONNECTING status for that terminal, and the result asks the Miura layer to
 * connect while a TerminalActions update shows a "Connecting..." message.
 */
package com.melvavik.ono.common.miura.store

import com.melvavik.ono.common.miura.enums.MiuraConnectionStatus
import com.melvavik.ono.common.miura.store.MiuraStateMachine.ConnectionData
import com.melvavik.ono.common.miura.store.MiuraStateMachine.MiuraData
import com.melvavik.ono.common.modules.terminal.TerminalActions
import com.melvavik.ono.common.modules.terminal.TerminalCommands
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.store.StateMachineResult

internal class ConnectTerminalUpdate(
    private val state: MiuraData,
    private val action: TerminalCommands.ConnectTerminal
) : (Terminal) -> StateMachineResult<MiuraData> {

    /**
     * ConnectionData is built fresh rather than copied, so nothing from the previous connection
     * data survives, and the target terminal is always action.terminal.
     */
    override fun invoke(terminal: Terminal) = StateMachineResult(
        state.copy(
            connectionData = ConnectionData(
                MiuraConnectionStatus.CONNECTING,
                action.terminal,
                3
            )
        ),
        listOf(
            MiuraCommands.ConnectTerminal(action.terminal),
            TerminalActions.ConnectingMessageUpdated("Connecting...")
        )
    )
}
