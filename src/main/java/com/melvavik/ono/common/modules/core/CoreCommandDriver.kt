/*
 * Turns store commands into calls on the core API service, one command type to one service method.
 * The driver holds only the service it was given. The store calls receiveCommand, which checks the
 * command's type and hands that command's fields to the matching service method. It handles the
 * core command types and one terminal command, the report of a successful RKI. Commands of any
 * other type do nothing.
 */
package com.melvavik.ono.common.modules.core

import com.melvavik.ono.common.modules.core.service.CoreApiServiceProtocol
import com.melvavik.ono.common.modules.terminal.TerminalCommands
import com.melvavik.ono.common.store.Command
import com.melvavik.ono.common.store.CommandDriver

/**
 * Keeps no state besides the injected service, so each command is handled on its own, with nothing
 * carried between calls.
 */
class CoreCommandDriver(
    private val coreApiService: CoreApiServiceProtocol
) : CommandDriver() {

    /**
     * Returns nothing, so whatever a service call yields or throws is not handled here. Some names
     * change on the way: deviceData goes in as deviceMap, and the terminal command sends only the
     * terminal's serial number.
     */
    override fun receiveCommand(command: Command) {
        // The empty else branch makes any unmatched command a no-op rather than an error.
        when (command) {
            is CoreCommands.UpdateAuthentication -> coreApiService.authenticationUpdated(
                authenticationToken = command.authenticationToken,
                integrationAuthentication = command.integrationAuthentication
            )
            is CoreCommands.ClearAuthentication -> coreApiService.clearAuthentication()
            is CoreCommands.UpdateBaseURL -> coreApiService.baseURLUpdated(command.baseURL)
            is CoreCommands.FetchOnoAuthenticationToken -> coreApiService.fetchOnoAuthenticationToken(
                onoMerchantId = command.onoMerchantId,
                coreUserAuthenticationToken = command.authenticationToken,
                coreIntegrationAuthentication = command.integrationAuthentication
            )
            is CoreCommands.TransactionApproved -> coreApiService.transactionApproved(
                clientTransactionId = command.clientTransactionId,
                debuggingInfo = command.debuggingInfo
            )
            is CoreCommands.TransactionFailed -> coreApiService.transactionFailed(
                clientTransactionId = command.clientTransactionId,
                debuggingInfo = command.debuggingInfo
            )
            is CoreCommands.ClearCachedTransactionToken -> coreApiService.clearCachedTransactionToken(
                onoMerchantId = command.onoMerchantId
            )

            is CoreCommands.AssociateThisDeviceWithBusiness -> coreApiService.linkThisDeviceWithBusiness(
                deviceMap = command.deviceData
            )
            is CoreCommands.AssociateTerminalWithThisDevice -> coreApiService.linkThisDeviceWithTerminal(
                deviceTerminalMap = command.deviceIdentifierAndTerminal
            )

            is TerminalCommands.RkiSuccessful -> coreApiService.rkiSuccessful(
                serialNumber = command.terminal.serialNumber
            )

            is CoreCommands.BackgroundTransactionApproved -> coreApiService.backgroundTransactionApproved(
                command.transactionId,
                command.debugData
            )
            is CoreCommands.BackgroundTransactionFailed -> coreApiService.backgroundTransactionFailed(
                command.transactionId,
                command.debugData
            )
            is CoreCommands.FetchFeatures -> coreApiService.fetchBusinessFeatures()

            else -> {}
        }
    }
}
