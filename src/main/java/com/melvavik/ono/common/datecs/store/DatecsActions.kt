/*
 * Defines the actions a Datecs terminal's service sends into the store: the connection lifecycle,
 * the card TLV that waits for authorisation, a per-terminal response timeout, and the state the
 * transaction ends in. The base class each action extends decides how it is logged, either with
 * full content or with only the argument passed to it.
 */
package com.melvavik.ono.common.datecs.store

import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.terminal.models.TerminalInfo
import com.melvavik.ono.common.modules.transaction.enums.PresentationMode
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.modules.transaction.models.OnoTransactionResult
import com.melvavik.ono.common.store.Action

/**
 * What a Datecs (NEO) terminal reports to DatecsStateMachine.
 */
sealed class DatecsActions : Action.Group() {
    /**
     * Only serialNumber goes to the log base class; the terminal and its info do not.
     */
    data class TerminalConnected(val terminal: Terminal, val terminalInfo: TerminalInfo, val serialNumber: String) :
        Action.ContentOmittedOnLogAction(serialNumber)

    /**
     * message may be null here, so a disconnect need not give a reason. A failed connection always
     * carries one.
     */
    data class TerminalDisconnected(val message: String?) : Action.FullContentOnLog()

    data class TerminalConnectionFailed(val message: String) : Action.FullContentOnLog()

    /**
     * The terminal read the card and asks the SDK to authorise its TLV.
     */
    data class TransactionAuthorize(val presentation: PresentationMode, val tlv: SensitiveString) :
        Action.ContentOmittedOnLogAction(presentation)

    /**
     * Scheduled per terminal serial number, so a later schedule or cancel replaces this one.
     */
    class TransactionResponseTimeout(serialNumber: String) : Action.ScheduledAction(serialNumber)

    /**
     * A null result means the terminal sent none; the machine then uses the one it cached.
     */
    data class TransactionCompleted(
        val transactionState: TransactionState,
        val message: String?,
        val result: OnoTransactionResult? = null
    ) : Action.FullContentOnLog()
}
