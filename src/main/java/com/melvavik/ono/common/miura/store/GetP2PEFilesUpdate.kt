/*
 * Starts fetching P2PE files without changing state: the result shows the RKI_GET_P2PE_FILES text
 * on the terminal and issues the GetP2PEFiles command.
 */
package com.melvavik.ono.common.miura.store

import com.melvavik.ono.common.miura.models.OnoMiuraText
import com.melvavik.ono.common.miura.store.MiuraStateMachine.MiuraData
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.store.StateMachineResult

internal class GetP2PEFilesUpdate(
    private val state: MiuraData
) : (Terminal) -> StateMachineResult<MiuraData> {

    /**
     * State is returned as it is, because this update produces only device commands.
     */
    override fun invoke(terminal: Terminal) = StateMachineResult(
        state,
        listOf(
            MiuraCommands.DisplayText(OnoMiuraText.RKI_GET_P2PE_FILES),
            MiuraCommands.GetP2PEFiles()
        )
    )
}
