/*
 * Terminal-related messages are declared as classes nested inside a sealed Command.Group, so
 * callers refer to them as TerminalCommands.X. The nested classes do not extend TerminalCommands,
 * so the outer class only groups them under one name. Each variant sets how it is logged by its
 * base class. ContentOmittedOnLogCommand variants hide their fields and pass at most a short
 * summary string. FullContentOnLog variants are logged in full, and they carry only strings,
 * numbers, flags or nothing.
 */
package com.melvavik.ono.common.modules.terminal

import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.modules.terminal.models.AvailableUpdate
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.terminal.models.TransactionInitializationRequest
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.Command

sealed class TerminalCommands : Command.Group() {

    data class CheckForUpdates(val terminal: Terminal) : Command.ContentOmittedOnLogCommand()

    /**
     * No summary is passed here, so neither the terminal nor the SensitiveMap payload reaches the
     * log line.
     */
    data class ProcessRkiServerRequest(
        val terminal: Terminal, val rkiRequestData: SensitiveMap
    ) : Command.ContentOmittedOnLogCommand()

    /**
     * Only the terminal's short string is logged, not the full Terminal.
     */
    data class CheckTerminalAvailability(val terminal: Terminal) :
        Command.ContentOmittedOnLogCommand(terminal.toShortString())

    data class PairTerminal(val terminal: Terminal) :
        Command.ContentOmittedOnLogCommand(terminal.toShortString())

    data class ProcessRkiServerResponse(
        val terminal: Terminal, val rkiResponseData: SensitiveMap
    ) : Command.ContentOmittedOnLogCommand()

    /**
     * This is a plain class, not a data class, so two instances never compare equal.
     */
    class ShowPairingDialog : Command.FullContentOnLog()

    data class ConnectTerminal(val terminal: Terminal) :
        Command.ContentOmittedOnLogCommand(terminal.serialNumber)

    data class DisconnectTerminal(val terminal: Terminal) :
        Command.ContentOmittedOnLogCommand(terminal.serialNumber)

    /**
     * The summary is the serial number, then ", availableUpdate=", then the update's toString. For
     * serial A1 it starts with "A1, availableUpdate=".
     */
    data class PerformUpdate(
        val availableUpdate: AvailableUpdate, val terminal: Terminal
    ) : Command.ContentOmittedOnLogCommand(
        terminal.serialNumber + ", availableUpdate=" + availableUpdate
    )

    /**
     * The serial number and amount are logged as they are, since this is FullContentOnLog.
     */
    data class InitializeTransaction(val serialNumber: String, val amount: Long) :
        Command.FullContentOnLog()

    data class GetKeyCheckValues(val terminal: Terminal) : Command.ContentOmittedOnLogCommand()

    data class GetRkiData(val terminal: Terminal) : Command.ContentOmittedOnLogCommand()

    data class RequestTipAmount(
        val transactionAmount: Long,
        val transactionCurrency: OnoCurrency,
        val terminal: Terminal
    ) : Command.ContentOmittedOnLogCommand()

    /**
     * When terminal is null, the summary passed to the base class is null too.
     */
    data class EmitCurrentTerminalState(val terminal: Terminal?) :
        Command.ContentOmittedOnLogCommand(terminal?.toShortString())

    /**
     * The summary holds the error and the request, but not the terminal.
     */
    data class TransactionRequestCancelled(
        val terminal: Terminal?,
        val errorDetails: ErrorDetails,
        val transactRequest: TransactionInitializationRequest
    ) : Command.ContentOmittedOnLogCommand(
        "error=" + errorDetails + ", transactionRequest=" + transactRequest
    )

    data class RkiError(
        val terminal: Terminal,
        val errorDetails: ErrorDetails
    ) : Command.ContentOmittedOnLogCommand("errorDetails=$errorDetails")

    data class TerminalConsideredIdle(val terminal: Terminal?) :
        Command.ContentOmittedOnLogCommand()

    data class ActiveTerminalDisconnected(
        val terminal: Terminal,
        val errorDetails: ErrorDetails
    ) : Command.ContentOmittedOnLogCommand(terminal.toShortString() + ", errorDetails=" + errorDetails)

    data class RkiSuccessful(val terminal: Terminal) : Command.ContentOmittedOnLogCommand()

    data class ConnectionFailed(val error: String) : Command.FullContentOnLog()

    data class PairingFailed(val errorMessage: String) : Command.FullContentOnLog()

    /**
     * The serial number may be null, and it is logged in full either way.
     */
    data class TerminalDisconnected(val serialNumber: String?) : Command.FullContentOnLog()

    data class TerminalWithAddressNotFound(val address: String) : Command.FullContentOnLog()

    data class StartingConnectionFailed(val errorMessage: String) : Command.FullContentOnLog()

    data class TerminalConnected(val terminal: Terminal) :
        Command.ContentOmittedOnLogCommand(terminal.serialNumber)

    data class AbortTipEntry(val reason: String) : Action.FullContentOnLog()

    /**
     * The tip is an Int count of cents, while the transaction amounts in this group are Long.
     */
    data class TipEntered(val tipAmountInCents: Int) : Command.FullContentOnLog()

    data class TipEntryFailed(val errorMessage: String) : Command.FullContentOnLog()

    /**
     * errorMessage is nullable, and wasSuccessful records the outcome.
     */
    data class UpdateFinished(
        val availableUpdate: AvailableUpdate, val wasSuccessful: Boolean, val errorMessage: String?
    ) : Command.FullContentOnLog()
}
