/*
 * Declares command values for base URL, service readiness, features, authentication, cached
 * transaction tokens, transaction outcomes and device association. Each one extends one of three
 * Command base classes, and the two foreground transaction results also pass their id to that base
 * constructor.
 */
package com.melvavik.ono.common.modules.core

import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.core.models.DebuggingInfo
import com.melvavik.ono.common.modules.core.models.IntegrationAuthentication
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.store.Command

/**
 * The nested classes extend Command, not CoreCommands, so this sealed class only groups them by
 * name and is not their supertype.
 */
internal sealed class CoreCommands {
    data class UpdateBaseURL(val baseURL: String) : Command.LoggedOnDebugOnlyFullContent()
    class ServiceReady : Command.LoggedOnDebugOnlyFullContent()
    class ServiceNotReady : Command.LoggedOnDebugOnlyFullContent()
    class FetchFeatures : Command.LoggedOnDebugOnlyFullContent()
    class ClearAuthentication : Command.FullContentOnLog()

    /**
     * Both fields are nullable, so either credential may be absent.
     */
    data class UpdateAuthentication(
        val authenticationToken: SensitiveString?,
        val integrationAuthentication: IntegrationAuthentication?
    ) : Command.FullContentOnLog()

    data class FetchOnoAuthenticationToken(
        val onoMerchantId: String,
        val authenticationToken: SensitiveString?,
        val integrationAuthentication: IntegrationAuthentication?
    ) : Command.FullContentOnLog()

    /**
     * The merchant id is nullable here, while FetchOnoAuthenticationToken requires it.
     */
    data class ClearCachedTransactionToken(
        val onoMerchantId: String?
    ) : Command.FullContentOnLog()

    /**
     * clientTransactionId is also handed to the base constructor.
     */
    data class TransactionApproved(
        val clientTransactionId: String,
        val debuggingInfo: DebuggingInfo
    ) : Command.ContentOmittedOnLogCommand(clientTransactionId)

    data class TransactionFailed(
        val clientTransactionId: String,
        val debuggingInfo: DebuggingInfo
    ) : Command.ContentOmittedOnLogCommand(clientTransactionId)

    data class AssociateTerminalWithThisDevice(
        val deviceIdentifierAndTerminal: Map<String, String>
    ) : Command.FullContentOnLog() {
        /**
         * Builds a two-entry map, for example deviceIdentifier "d1" and serial "S9" give
         * {KEY_DEVICE_IDENTIFIER: "d1", "readerSerialNumber": "S9"}.
         */
        constructor(deviceIdentifier: String, terminal: Terminal) : this(
            mapOf(
                Logger.KEY_DEVICE_IDENTIFIER to deviceIdentifier,
                "readerSerialNumber" to terminal.serialNumber
            )
        )
    }

    /**
     * Unlike TransactionApproved, no id reaches the base constructor.
     */
    data class BackgroundTransactionApproved(
        val transactionId: String,
        val debugData: String
    ) : Command.ContentOmittedOnLogCommand()

    data class BackgroundTransactionFailed(
        val transactionId: String,
        val debugData: String
    ) : Command.ContentOmittedOnLogCommand()

    data class AssociateThisDeviceWithBusiness(
        val deviceData: Map<String, String>
    ) : Command.ContentOmittedOnLogCommand()
}
