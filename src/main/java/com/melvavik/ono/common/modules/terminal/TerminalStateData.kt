/*
 * Holds immutable terminal store state: known terminals by key, the current terminal, connection
 * flags and error, and any pending transaction request. Its one method ties the current terminal's
 * busy status to a client transaction id.
 */
package com.melvavik.ono.common.modules.terminal

import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.terminal.models.TransactionInitializationRequest
import com.melvavik.ono.common.store.StoreData

data class TerminalStateData(
    val availableTerminals: Map<String, Terminal>,
    val currentTerminal: Terminal?,
    val connectingAnyAvailableTerminal: Boolean,
    val connectionError: String?,
    val shouldTransactWithRequest: TransactionInitializationRequest?,
    val connectNextAvailableTerminal: Boolean,
    val requestingKCV: Boolean = false,
    val clientTransactionId: String? = null,
    val processTransactionIfAvailable: Boolean = false,
    val searchTerminalModel: TerminalModel? = null,
) : StoreData {

    /**
     * Returns true only if the current terminal is busy and the id matches either
     * clientTransactionId or the pending request's UUID; a null currentTerminal gives false.
     */
    fun isBusyWithClientTransaction(clientTransactionUUID: String): Boolean =
        currentTerminal?.isBusy() == true &&
                (clientTransactionUUID == clientTransactionId || clientTransactionUUID == shouldTransactWithRequest?.clientTransactionUUID)
}
