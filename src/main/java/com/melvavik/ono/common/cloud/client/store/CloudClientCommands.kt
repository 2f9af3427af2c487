/*
 * Declares the commands that the cloud client driver dispatches: base URL and authentication
 * changes, plus terminal linking and payment transaction control. Each command is nested in the
 * CloudClientCommands group but extends a logging base class. Most extend FullContentOnLog, while
 * transaction start and terminal-link lookup extend ContentOmittedOnLogCommand.
 */
package com.melvavik.ono.common.cloud.client.store

import com.melvavik.cloud.payments.client.api.v1.PosPaymentRequest
import com.melvavik.cloud.payments.client.api.v1.PosTerminalLink
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.core.models.IntegrationAuthentication
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.ono.common.store.Command.ContentOmittedOnLogCommand
import com.melvavik.ono.common.store.Command.FullContentOnLog
import com.melvavik.ono.common.store.Command

sealed class CloudClientCommands : Command.Group() {
    // Core Authentication
    data class UpdateBaseURL(val url: String): FullContentOnLog()
    /**
     * Either field may be null, and the driver hands both to the service unchanged.
     */
    data class SetServiceAuth(val coreAuthToken: SensitiveString?, val core3rdPartyAuth: IntegrationAuthentication?): FullContentOnLog()
    /**
     * It carries no fields; its type alone makes the driver call clearCoreAuthentication.
     */
    class ClearServiceAuthentication: FullContentOnLog()

    // Cloud Payments
    data class FetchAvailableTerminals(val terminalModel: TerminalModel? = null): FullContentOnLog()
    data class LinkTerminal(val terminalUuid: String): FullContentOnLog()
    data class UnlinkTerminal(val posTerminalLink: PosTerminalLink): FullContentOnLog()
    data class StartTransaction(val posTerminalLinkUuid: String, val request: PosPaymentRequest) : ContentOmittedOnLogCommand()
    data class RetryPollingTransaction(val posPaymentUuid: String) : FullContentOnLog()
    data class CancelTransaction(val posPaymentUuid: String) : FullContentOnLog()
    class CleanUp: FullContentOnLog()
    /**
     * Like StartTransaction, it extends ContentOmittedOnLogCommand. The address goes to
     * fetchTerminalLink.
     */
    data class FetchTerminalLink(val address: String): ContentOmittedOnLogCommand()
    data class CancelTimedout(val posPaymentUuid: String) : FullContentOnLog()
    /**
     * A null id is allowed and is forwarded to updateClientTransactionId unchanged.
     */
    data class UpdateClientTransactionId(val clientTransactionId: String?) : FullContentOnLog()
}
