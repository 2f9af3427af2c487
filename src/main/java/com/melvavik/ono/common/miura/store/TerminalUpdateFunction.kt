/*
 * Turns the generic PerformUpdate command into the Miura update command, pairing the available
 * update with the miuraOS value stored in the connection data. The state itself is returned
 * unchanged.
 */
package com.melvavik.ono.common.miura.store

import com.melvavik.ono.common.modules.terminal.TerminalCommands
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.store.StateMachineResult

internal class TerminalUpdateFunction(
    private val state: MiuraStateMachine.MiuraData,
    private val action: TerminalCommands.PerformUpdate
) : Function1<Terminal, StateMachineResult<MiuraStateMachine.MiuraData>> {
    override fun invoke(terminal: Terminal) =
        StateMachineResult(
            commands = listOf(
                MiuraCommands.PerformUpdate(action.availableUpdate, state.connectionData.miuraOS)
            ),
            state = state
        )
}
