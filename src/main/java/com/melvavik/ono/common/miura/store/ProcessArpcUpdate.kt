/*
 * Forwards authorizationARPC from a SubmitArpc command to the reader as a ProcessArpc command,
 * without changing state.
 */
package com.melvavik.ono.common.miura.store

import com.melvavik.ono.common.miura.store.MiuraStateMachine.MiuraData
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.transaction.TransactionCommands
import com.melvavik.ono.common.store.StateMachineResult

internal class ProcessArpcUpdate(
    private val state: MiuraData,
    private val action: TransactionCommands.SubmitArpc
) : (Terminal) -> StateMachineResult<MiuraData> {

    /**
     * The value is passed through as given, and no transaction step is advanced here.
     */
    override fun invoke(terminal: Terminal) = StateMachineResult(
        state,
        listOf(MiuraCommands.ProcessArpc(action.authorizationARPC))
    )
}
