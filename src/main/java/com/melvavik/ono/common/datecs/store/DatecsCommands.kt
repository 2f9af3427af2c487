/*
 * Defines the closed set of commands for the Datecs store; because the class is sealed, a when
 * over DatecsCommands can cover every subclass without an else branch. Each command is a data
 * class carrying a payload or a class with no fields.
 */
package com.melvavik.ono.common.datecs.store

import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.store.Command

sealed class DatecsCommands : Command.Group() {

    /**
     * Hands the terminal's serial number to the base class constructor.
     */
    data class Connect(val terminal: Terminal) :
        Command.ContentOmittedOnLogCommand(terminal.serialNumber)

    /**
     * As a plain class, equality is by identity, so two Disconnect instances never compare equal.
     */
    class Disconnect : Command.FullContentOnLog()

    class TransactionDismissed : Command.FullContentOnLog()

    data class TransactionResponse(val onoTransactionResult: String?) :
        Command.ContentOmittedOnLogCommand()

    data class StartTransaction(
        val amountInCents: Long,
        val currency: OnoCurrency,
        val clientTransactionId: String,
        val tipAmountInCentsIncludedInAmount: Int,
        val onoMerchantId: String,
        val sdkMeta: String
    ) : Command.FullContentOnLog()

    data class RequestTipAmount(
        val transactionAmount: Long,
        val transactionCurrency: OnoCurrency
    ) : Command.FullContentOnLog()

    data class TerminalUpdated(val terminal: Terminal) :
        Command.ContentOmittedOnLogCommand(terminal.serialNumber)

    class GetKeyCheckValues : Command.FullContentOnLog()
}
