/*
 * Defines the actions the cloud payment client's store can dispatch, covering printer availability
 * and print progress, service authentication, terminal linking and unlinking, transaction outcomes
 * and payment updates. Each variant picks a logging base class that decides how much of its
 * content is logged: full content, content omitted, or only on debug. Data-carrying variants are
 * mostly data classes, while signal-only variants are plain classes with no fields.
 */
package com.melvavik.ono.common.cloud.client.store

import com.melvavik.cloud.payments.client.api.v1.ListTerminalsResponse
import com.melvavik.cloud.payments.client.api.v1.PosPayment
import com.melvavik.cloud.payments.client.api.v1.PosTerminalLink
import com.melvavik.cloud.payments.client.api.v1.TaskExecution
import com.melvavik.ono.common.modules.print.models.OnoPrintResult
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.modules.transaction.models.OnoTransactionResult
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.Command

/**
 * Being sealed, every variant is declared here, so a `when` over CloudClientActions can be
 * exhaustive without an else branch.
 */
sealed class CloudClientActions : Action.Group() {
    class PrinterAvailable : Action.LoggedOnDebugOnlyContentOmitted()

    class PrinterUnavailable : Action.LoggedOnDebugOnlyContentOmitted()

    class PrintUpdated(val taskExecution: TaskExecution) : Action.LoggedOnDebugOnlyContentOmitted()

    class PrintFinished(val result: OnoPrintResult) : Action.FullContentOnLog()

    class ServiceAuthenticationUpdated : Action.FullContentOnLog()

    class ServiceAuthenticationCleared : Action.FullContentOnLog()

    /**
     * Carries the latest [PosTerminalLink]; only its status is used as the logged content.
     */
    data class TerminalLinkResult(val posTerminalLink: PosTerminalLink) : Action.ContentOmittedOnLogAction(posTerminalLink.status)

    data class LinkingError(val errorMessage: String) : Action.FullContentOnLog()

    /**
     * This is the only variant built on Command rather than Action.
     */
    class DisconnectTerminal : Command.FullContentOnLog()

    class TerminalDisconnected : Action.FullContentOnLog()

    data class UnlinkingError(val errorMessage: String) : Action.FullContentOnLog()

    data class AvailableTerminals(val cloudTerminals: ListTerminalsResponse) : Action.ContentOmittedOnLogAction()

    data class Linked(val posTerminalLink: PosTerminalLink) : Action.ContentOmittedOnLogAction()

    data class Unlinked(val posTerminalLink: PosTerminalLink) : Action.ContentOmittedOnLogAction()

    data class FetchLinkFailed(val errorMessage: String) : Action.FullContentOnLog()

    /**
     * shouldAbortTransaction defaults to false, so a caller must pass true explicitly to request
     * an abort.
     */
    data class TransactionErrorOccurred(
        val errorDetails: ErrorDetails,
        val terminalManufacturer: Manufacturer?,
        val shouldAbortTransaction: Boolean = false
    ) : Action.ContentOmittedOnLogAction()

    /**
     * Only transactionState is required; message and result may be null, and errorDetails defaults
     * to null when omitted.
     */
    data class TransactionCompleted(
        val transactionState: TransactionState,
        val message: String?,
        val result: OnoTransactionResult?,
        val errorDetails: ErrorDetails? = null
    ) : Action.ContentOmittedOnLogAction()

    class TransactionCancelled : Action.FullContentOnLog()

    class TransactionResultUnknown : Action.FullContentOnLog()

    class TransactionCancelFailed : Action.FullContentOnLog()

    data class PaymentUpdated(
        val posPayment: PosPayment
    ) : Action.LoggedOnDebugOnlyContentOmitted("${posPayment.status}(state: ${posPayment.flow?.state})")

    /**
     * The payment UUID is passed as the ScheduledAction constructor argument.
     */
    data class CheckCancelStatus(val posPaymentUuid: String) : Action.ScheduledAction(posPaymentUuid)
}
