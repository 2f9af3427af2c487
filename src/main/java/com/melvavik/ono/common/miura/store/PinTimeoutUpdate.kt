/*
 * Turns a possible PIN entry timeout into a PinEntryTimeout action for the same client
 * transaction, leaving state unchanged.
 */
package com.melvavik.ono.common.miura.store

import com.melvavik.ono.common.miura.store.MiuraStateMachine.MiuraData
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.transaction.TransactionActions
import com.melvavik.ono.common.store.StateMachineResult

internal class PinTimeoutUpdate(
    private val state: MiuraData,
    private val action: TransactionActions.MaybePinEntryTimeout
) : (Terminal) -> StateMachineResult<MiuraData> {

    /**
     * No transaction step is checked here, so the timeout is emitted whatever step the state
     * holds, and the client transaction id is carried over as given.
     */
    override fun invoke(terminal: Terminal) = StateMachineResult(
        state,
        listOf(
            TransactionActions.PinEntryTimeout(action.clientTransactionId)
        )
    )
}
