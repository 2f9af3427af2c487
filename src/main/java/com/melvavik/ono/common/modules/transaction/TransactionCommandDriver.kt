/*
 * Translates transaction commands into calls on a client TransactionListener. receiveCommand
 * matches the command's type and passes on only the fields that callback needs, such as the
 * transaction, the EMV application list, a message or error details. Nine command types are
 * forwarded and any other command is ignored, so a new command reaches the client only once a
 * branch is added here. Listener calls run synchronously inside receiveCommand.
 */
package com.melvavik.ono.common.modules.transaction

import com.melvavik.ono.common.store.Command
import com.melvavik.ono.common.store.CommandDriver

/**
 * The TransactionCommandDriver notifies the client of any Transaction status updates.
 *
 * @param transactionListener the listener that receives the emitted events
 */
class TransactionCommandDriver(
    val transactionListener: TransactionListener,
) : CommandDriver() {
    override fun receiveCommand(command: Command) {
        // Commands not matched below fall to else and produce no callback; transactionUpdated is
        // not called from this driver.
        when (command) {
            is TransactionCommands.SelectEMVApplication -> {
                transactionListener.transactionRequiresEMVSelection(
                    command.transaction,
                    command.emvApplicationsList
                )
            }

            is TransactionCommands.SignatureRequired -> {
                transactionListener.transactionRequiresSignature(
                    command.transaction
                )
            }

            is TransactionCommands.TransactionCompleted -> {
                transactionListener.transactionCompleted(
                    command.transaction
                )
            }

            is TransactionCommands.StartTransactionFailed -> {
                transactionListener.startTransactionFailed(
                    command.errorDetails
                )
            }

            is TransactionCommands.AskUserForRetryOrVoid -> {
                // AskUserForRetryOrVoid maps to the listener's retry-or-reject callback, passing
                // the transaction and prompt message by name.
                transactionListener.transactionWaitingForRetryOrReject(
                    transaction = command.transaction,
                    message = command.message
                )
            }

            is TransactionCommands.ShowReversalAssurancePrompt -> {
                transactionListener.transactionWillReverseOrRefundedPrompt(
                    message = command.message
                )
            }

            is TransactionCommands.RemoveCard -> {
                // RemoveCard asks the client to prompt card removal; CardRemoved below reports
                // that removal already happened.
                transactionListener.removeCard()
            }

            is TransactionCommands.CardRemoved -> {
                transactionListener.cardRemoved()
            }

            is TransactionCommands.TransactionCancelFailed -> {
                transactionListener.transactionCancelFailed()
            }

            else -> Unit
        }
    }
}
