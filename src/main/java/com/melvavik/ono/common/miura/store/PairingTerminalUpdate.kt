/*
 * Records the terminal being paired by storing it as the connecting terminal, and returns no
 * follow-up actions.
 */
package com.melvavik.ono.common.miura.store

import com.melvavik.ono.common.miura.store.MiuraStateMachine.MiuraData
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.store.StateMachineResult

internal class PairingTerminalUpdate(
    private val state: MiuraData
) : (Terminal) -> StateMachineResult<MiuraData> {

    /**
     * The argument overwrites connectingTerminal, while the connection status and the other
     * connection fields are copied unchanged.
     */
    override fun invoke(pairingTerminal: Terminal) = StateMachineResult(
        state.copy(
            connectionData = state.connectionData.copy(
                connectingTerminal = pairingTerminal
            )
        )
    )
}
