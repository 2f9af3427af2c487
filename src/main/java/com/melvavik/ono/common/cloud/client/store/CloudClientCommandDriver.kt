/*
 * Routes cloud-client store commands onto the cloud client service. receiveCommand matches the
 * command's concrete type, unpacks its fields and makes one matching service call. The driver
 * keeps no state of its own, so results and errors come only from the service. Commands that match
 * no branch go to unhandledOrIgnored.
 */
package com.melvavik.ono.common.cloud.client.store

import com.melvavik.ono.common.cloud.client.service.CloudClientServiceProtocol
import com.melvavik.ono.common.store.Command
import com.melvavik.ono.common.store.CommandDriver

/**
 * The service comes in through the constructor, and every handled branch delegates to it.
 */
internal class CloudClientCommandDriver(
    private val cloudClientService: CloudClientServiceProtocol
) : CommandDriver() {
    override fun receiveCommand(command: Command) {
        // Each branch tests one concrete nested command type. These are final classes, so a
        // command can match only one branch, and the order of the branches does not change the
        // result.
        when {
            command is CloudClientCommands.UpdateBaseURL -> {
                cloudClientService.baseURLUpdated(command.url)
            }
            command is CloudClientCommands.SetServiceAuth -> {
                // Both fields are nullable and are forwarded unchanged, so a null token or a null
                // third-party auth reaches the service as null.
                cloudClientService.setCoreAuthentication(command.coreAuthToken, command.core3rdPartyAuth)
            }
            command is CloudClientCommands.ClearServiceAuthentication -> {
                cloudClientService.clearCoreAuthentication()
            }
            command is CloudClientCommands.FetchAvailableTerminals -> {
                // A null terminalModel, which is the command's default, is passed on as is.
                cloudClientService.listAvailableTerminals(command.terminalModel)
            }
            command is CloudClientCommands.LinkTerminal -> {
                cloudClientService.linkTerminal(command.terminalUuid)
            }
            command is CloudClientCommands.UnlinkTerminal -> {
                cloudClientService.unlinkTerminal(command.posTerminalLink)
            }
            command is CloudClientCommands.StartTransaction -> {
                cloudClientService.startTransaction(command.request)
            }
            command is CloudClientCommands.RetryPollingTransaction -> {
                cloudClientService.retryPollingTransaction(command.posPaymentUuid)
            }
            command is CloudClientCommands.CancelTransaction -> {
                cloudClientService.cancelTransaction(command.posPaymentUuid)
            }
            command is CloudClientCommands.CleanUp -> {
                cloudClientService.cleanUp()
            }
            command is CloudClientCommands.FetchTerminalLink -> {
                cloudClientService.fetchTerminalLink(command.address)
            }
            command is CloudClientCommands.CancelTimedout -> {
                cloudClientService.cancelTimedout(command.posPaymentUuid)
            }
            command is CloudClientCommands.UpdateClientTransactionId -> {
                cloudClientService.updateClientTransactionId(command.clientTransactionId)
            }
            else -> {
                // This catches every other command, including commands from other groups, and
                // passes CloudClientCommands::class along with it.
                unhandledOrIgnored(command, CloudClientCommands::class)
            }
        }
    }
}
