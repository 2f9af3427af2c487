/*
 * Routes store commands to the Datecs service. receiveCommand matches each DatecsCommands subtype
 * and calls the matching service method with the command's fields, so one command becomes exactly
 * one service call. Any command not matched here, including commands of other groups, goes to
 * unhandledOrIgnored with DatecsCommands as the expected group.
 */
package com.melvavik.ono.common.datecs.store

import com.melvavik.ono.common.datecs.service.DatecsServiceProtocol
import com.melvavik.ono.common.store.Command
import com.melvavik.ono.common.store.CommandDriver

/**
 * Hands each DatecsCommand to the service.
 */
class DatecsCommandDriver(private val datecsService: DatecsServiceProtocol) : CommandDriver() {
    /**
     * Each branch only forwards arguments, in the order the service method declares them. For
     * example, StartTransaction's amountInCents fills the service's transactionAmount parameter.
     */
    override fun receiveCommand(command: Command) {
        when (command) {
            is DatecsCommands.Connect -> datecsService.connect(command.terminal)
            is DatecsCommands.Disconnect -> datecsService.disconnect()
            is DatecsCommands.StartTransaction -> datecsService.startTransaction(
                command.amountInCents,
                command.currency,
                command.clientTransactionId,
                command.tipAmountInCentsIncludedInAmount,
                command.onoMerchantId,
                command.sdkMeta
            )
            is DatecsCommands.RequestTipAmount ->
                datecsService.requestTipAmount(command.transactionAmount, command.transactionCurrency)
            is DatecsCommands.TerminalUpdated -> datecsService.terminalUpdated(command.terminal)
            is DatecsCommands.TransactionDismissed -> datecsService.transactionDismissed()
            is DatecsCommands.GetKeyCheckValues -> datecsService.getKeyCheckValues()
            // No result (a failed authorisation) goes to the terminal as an empty response.
            is DatecsCommands.TransactionResponse ->
                datecsService.transactionResponse(command.onoTransactionResult.orEmpty())
            else -> unhandledOrIgnored(command, DatecsCommands::class)
        }
    }
}
