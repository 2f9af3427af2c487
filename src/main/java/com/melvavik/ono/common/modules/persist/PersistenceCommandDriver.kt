/*
 * Routes persistence commands to a PersistenceServiceProtocol. receiveCommand matches each
 * incoming Command against the PersistenceCommands types and unpacks that command's fields into
 * exactly one service call. The driver keeps no state besides the service reference, so service
 * calls happen in the order commands are received. A command that matches no branch goes to
 * unhandledOrIgnored together with the PersistenceCommands class.
 */
package com.melvavik.ono.common.modules.persist

import com.melvavik.ono.common.store.Command
import com.melvavik.ono.common.store.CommandDriver

/**
 * The service is passed in, so this routing works with any PersistenceServiceProtocol
 * implementation.
 */
internal class PersistenceCommandDriver(private val persistenceService: PersistenceServiceProtocol) : CommandDriver() {
    override fun receiveCommand(command: Command) {
        // The when takes the first is-check that matches, and a command matching none falls
        // through to the else branch.
        when (command) {
            is PersistenceCommands.GetStoredTransaction -> persistenceService.getStoredTransaction(command.clientTransactionId)
            is PersistenceCommands.SaveDebugData -> {
                // Also forwards currentOnoSdkInstanceID, which IPersistenceService.SaveDebugData
                // does not take.
                persistenceService.saveDebugData(
                    command.clientTransactionId,
                    command.transaction,
                    command.terminal,
                    command.activityTimeline,
                    command.summarizedTiming,
                    command.currentOnoSdkInstanceID
                )
            }
            is PersistenceCommands.RemoveDebugData -> {
                persistenceService.removeDebugData(command.clientTransactionId)
            }
            is PersistenceCommands.CheckUnresolvedTransactions -> {
                persistenceService.checkUnresolvedTransactions(command.message)
            }
            is PersistenceCommands.RemoveFromUnresolvedList -> {
                persistenceService.removeFromUnresolvedList(command.clientTransactionId)
            }
            is PersistenceCommands.UserSawCompletedScreen -> {
                // Forwards the client transaction id as well as the success flag.
                persistenceService.userSawCompletedScreen(
                    command.clientTransactionId,
                    command.wasSuccess
                )
            }
            is PersistenceCommands.LookupTransactionByClientId -> {
                // The command's clientTransactionUUID is used as the lookup id. onComplete and
                // onError are passed straight through, so results reach the sender through those
                // callbacks and not through this driver.
                persistenceService.onoLookupTransaction(
                    command.clientTransactionUUID,
                    command.includeReceiptInfo,
                    command.onComplete,
                    command.onError
                )
            }

            is PersistenceCommands.ResolveNextTransaction -> {
                // Takes no arguments, so the service alone picks the next transaction.
                persistenceService.resolveNextTransaction()
            }

            is PersistenceCommands.RetrieveFeatureFlags -> {
                persistenceService.retrieveFeatureFlags()
            }
            is PersistenceCommands.ClearFeatureFlags -> {
                persistenceService.clearFeatureFlags()
            }
            is PersistenceCommands.StoreFeatureFlags -> {
                persistenceService.storeFeatureFlags(command.flags)
            }
            is PersistenceCommands.GetLastUpdateCheck -> {
                persistenceService.getLastUpdateCheck()
            }
            is PersistenceCommands.SetLastUpdateCheck -> {
                // checkedAt is passed through as given, because this driver does not read the
                // clock.
                persistenceService.setLastUpdateCheck(command.checkedAt)
            }
            is PersistenceCommands.MarkAsStatelessTransaction -> {
                persistenceService.markAsStatelessTransaction(command.clientTransactionId)
            }
            is PersistenceCommands.MarkAsCloudTransaction -> {
                persistenceService.markAsCloudTransaction(command.clientTransactionId)
            }
            else -> unhandledOrIgnored(command, PersistenceCommands::class)
        }
    }
}
