/*
 * Passes the RKI server response to the reader, leaving state unchanged; the result shows the
 * RKI_PROCESSING_INJECTING_KEYS text and issues InjectKeys with the response data.
 */
package com.melvavik.ono.common.miura.store

import com.melvavik.ono.common.miura.models.OnoMiuraText
import com.melvavik.ono.common.miura.store.MiuraStateMachine.MiuraData
import com.melvavik.ono.common.modules.terminal.TerminalCommands
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.store.StateMachineResult

internal class InjectKeysUpdate(
    private val state: MiuraData,
    private val action: TerminalCommands.ProcessRkiServerResponse
) : (Terminal) -> StateMachineResult<MiuraData> {

    /**
     * No step or status is recorded here, so MiuraData holds no marker that injection is under
     * way.
     */
    override fun invoke(terminal: Terminal) = StateMachineResult(
        state,
        listOf(
            MiuraCommands.DisplayText(OnoMiuraText.RKI_PROCESSING_INJECTING_KEYS),
            MiuraCommands.InjectKeys(action.rkiResponseData)
        )
    )
}
