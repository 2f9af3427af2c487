/*
 * Declares the store actions of the terminal module. Some request work: connecting, searching,
 * pairing, remote key injection, updates, transactions, tipping and printing. Others report what
 * happened. Each nested class extends one of the `Action` base types, and that choice sets how it
 * is logged: full content, content omitted (sometimes with a short summary string), or full
 * content on debug only. Actions that carry transactions, terminals, key-injection data or
 * terminal info use the omitted variant.
 */
package com.melvavik.ono.common.modules.terminal

import com.melvavik.ono.common.models.OnoPrintRequest
import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.models.TransactionInitiator
import com.melvavik.ono.common.models.unaryMinus
import com.melvavik.ono.common.modules.terminal.enums.ConnectionType
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.ono.common.modules.terminal.enums.TerminalState
import com.melvavik.ono.common.modules.terminal.models.AvailableUpdate
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.terminal.models.TerminalConfig
import com.melvavik.ono.common.modules.terminal.models.TerminalInfo
import com.melvavik.ono.common.modules.terminal.models.TippingCfg
import com.melvavik.ono.common.modules.transaction.enums.TransactionType
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.modules.transaction.models.RKIError
import com.melvavik.ono.common.modules.transaction.models.Transaction
import com.melvavik.ono.common.modules.transaction.models.Unclassified
import com.melvavik.ono.common.store.Action

/**
 * The nested classes extend `Action` types rather than this sealed class, so it acts as a
 * namespace grouping them under one name.
 */
sealed class TerminalActions {
    /**
     * The log summary is built when the action is constructed, so `transaction.toShortString()`
     * runs even if nothing is logged. It holds the serial number, the receipt flag and the short
     * transaction text.
     */
    data class FetchTerminalAuthorizationData(
        val transaction: Transaction,
        val serialNumber: String,
        val includeReceiptInfo: Boolean
    ) : Action.ContentOmittedOnLogAction("S/N=$serialNumber, includeReceiptInfo=$includeReceiptInfo, ${transaction.toShortString()}")

    data class FailTransaction(val error: ErrorDetails) : Action.FullContentOnLog() {
        /**
         * Convenience constructor that wraps a plain message in `Unclassified.Failed`, after
         * applying the imported unary minus operator to it.
         */
        constructor(message: String) : this(Unclassified.Failed(-message))
    }

    /**
     * Actions without a payload are plain classes, not data classes, so each instance is equal
     * only to itself.
     */
    class CheckForUpdates : Action.FullContentOnLog()
    class ConnectAnyAvailableTerminal : Action.FullContentOnLog()
    /**
     * Only the address and manufacturer are required. The connection type defaults to
     * `INTEGRATED`, and the identifier, serial number and model default to null.
     */
    data class ConnectTerminal(
        val address: String,
        val manufacturer: Manufacturer,
        val identifier: String? = null,
        val connectionType: ConnectionType = ConnectionType.INTEGRATED,
        val serialNumber: String? = null,
        val terminalModel: TerminalModel? = null,
    ) : Action.FullContentOnLog()

    data class ConnectingMessageUpdated(val message: String) : Action.FullContentOnLog()
    class GetKeyCheckValues : Action.FullContentOnLog()
    data class GotKeyCheckValues(val keys: Map<String, String>) : Action.FullContentOnLog()
    class InitiateRki : Action.FullContentOnLog()
    class NewTerminalPaired : Action.FullContentOnLog()
    data class RkiFailed(val errorDetails: ErrorDetails) : Action.FullContentOnLog() {
        /**
         * Like `FailTransaction`, this turns a reason string into `RKIError.Unknown`, passing null
         * as the second argument.
         */
        constructor(reason: String) : this(RKIError.Unknown(-reason, null))
    }

    /**
     * No summary is passed, so none of the request data appears in the log.
     */
    data class RkiServerRequest(val rkiRequestData: SensitiveMap) : Action.ContentOmittedOnLogAction()
    data class RkiServerResponse(
        val terminal: Terminal,
        val rkiResponseData: SensitiveMap
    ) : Action.ContentOmittedOnLogAction()

    class RkiSuccessful : Action.FullContentOnLog()
    /**
     * The configuration is logged in full, but only on debug.
     */
    data class SetTerminalConfig(
        val manufacturer: Manufacturer,
        val config: TerminalConfig
    ) : Action.LoggedOnDebugOnlyFullContent()

    /**
     * A null model (the default) leaves the search unrestricted by model.
     */
    data class StartSearching(val terminalModel: TerminalModel? = null) : Action.FullContentOnLog()
    /**
     * The amount is a Long count of cents. By default no tip is asked for, and metadata is absent
     * (null) rather than empty.
     */
    data class StartTransaction(
        val amountInCents: Long,
        val transactionType: TransactionType,
        val clientTransactionUUID: String,
        val currency: String,
        val initiatedBy: TransactionInitiator,
        val tippingCfg: TippingCfg = TippingCfg.DO_NOT_ASK_FOR_TIP,
        val metadata: Map<String, String>? = null,
    ) : Action.FullContentOnLog()

    data class StateUpdated(val terminalState: TerminalState) : Action.FullContentOnLog()
    data class TerminalAvailabilityCheckResult(
        val terminalState: TerminalState,
        val description: String?
    ) : Action.FullContentOnLog()

    /**
     * Only the terminal's short string form reaches the log.
     */
    data class TerminalAvailable(val terminal: Terminal) : Action.ContentOmittedOnLogAction(terminal.toShortString())
    data class TerminalBusyError(val message: String) : Action.FullContentOnLog()
    class TerminalConnected : Action.FullContentOnLog()
    data class TerminalConnectionTypeCleared(val connectionType: ConnectionType, val errorDetails: ErrorDetails) : Action.FullContentOnLog()
    data class TerminalDisconnected(
        val manufacturer: Manufacturer?,
        val errorDetails: ErrorDetails
    ) : Action.FullContentOnLog()

    /**
     * `skipTransactionProcessing` defaults to false, so a plain update does not ask to skip
     * transaction handling.
     */
    data class TerminalInfoUpdated(
        val info: TerminalInfo,
        val skipTransactionProcessing: Boolean = false
    ) : Action.ContentOmittedOnLogAction()

    data class UserCancellingTransaction(val message: String) : Action.FullContentOnLog()
    data class SerialNumberUpdated(val serialNumber: String) : Action.FullContentOnLog()
    data class FQSerialNumberUpdated(val fqSerialNumber: String) : Action.FullContentOnLog()
    data class FQModelUpdated(val fqTerminalModel: TerminalModel) : Action.FullContentOnLog()
    data class ModelUpdated(val terminalModel: TerminalModel) : Action.FullContentOnLog()
    /**
     * By default this only refreshes terminal info, without processing a transaction.
     */
    data class UpdateTerminalInfo(
        val manufacturer: Manufacturer,
        val processTransactionIfAvailable: Boolean = false
    ) : Action.FullContentOnLog()

    class ClearTerminalList : Action.FullContentOnLog()
    data class PairTerminal(
        val address: String,
        val manufacturer: Manufacturer
    ) : Action.FullContentOnLog()

    class DisconnectTerminal : Action.FullContentOnLog()
    data class UpdatesAvailable(val availableUpdates: List<AvailableUpdate>) : Action.FullContentOnLog()
    data class UpdatesFailed(val errorMessage: String) : Action.FullContentOnLog()
    /**
     * `errorMessage` is nullable, so a successful update can leave it null alongside
     * `wasSuccessful` set to true.
     */
    data class UpdateFinished(
        val availableUpdate: AvailableUpdate,
        val wasSuccessful: Boolean,
        val errorMessage: String?,
        val manufacturer: Manufacturer
    ) : Action.FullContentOnLog()

    class StopSearching : Action.FullContentOnLog()
    data class AskForTip(
        val transactionAmountInCents: Long, val currency: String
    ) : Action.FullContentOnLog()

    class AskForTipUnsupported : Action.FullContentOnLog()

    data class TipAmountValue(
        val tipAmountInCents: Int,
    ) : Action.FullContentOnLog()

    data class TipRequestFailed(
        val reason: String,
    ) : Action.FullContentOnLog()

    /**
     * `isStillPaired` defaults to true, so a connection error keeps the pairing unless the sender
     * says otherwise.
     */
    data class ConnectionError(val errorMessage: String, val isStillPaired: Boolean = true) : Action.FullContentOnLog()
    data class DisconnectionError(val message: String) : Action.FullContentOnLog()

    /**
     * The log shows only the print request's id, never its content.
     */
    data class Print(val printRequest: OnoPrintRequest) : Action.ContentOmittedOnLogAction("requestId=${printRequest.id}")
    /**
     * The version is nullable, so the action can report that no EMV config version was obtained
     * for the given manufacturer.
     */
    data class EMVConfigVersionRetrieved(val version: String?, val manufacturer: Manufacturer) : Action.FullContentOnLog()
}
