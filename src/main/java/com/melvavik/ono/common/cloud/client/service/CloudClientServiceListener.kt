/*
 * Turns callbacks from the cloud payments client into store actions, passing each to the dispatch
 * function given at construction. It keeps no state of its own, so all effects happen wherever
 * those actions are handled. Most methods wrap their input in a single action. Transaction
 * failures are the exception: they are sorted by problem type into different action sequences.
 * Printer events and activity timing go through the same dispatch path, so one function receives
 * terminal, payment, print and timeline actions alike.
 */
package com.melvavik.ono.common.cloud.client.service

import com.melvavik.cloud.payments.client.api.v1.ListTerminalsResponse
import com.melvavik.cloud.payments.client.api.v1.PosPayment
import com.melvavik.cloud.payments.client.api.v1.PosTerminalLink
import com.melvavik.cloud.payments.client.api.v1.ProblemTypes
import com.melvavik.cloud.payments.client.api.v1.TaskExecution
import com.melvavik.ono.common.cloud.client.onoState
import com.melvavik.ono.common.cloud.client.transactionResult
import com.melvavik.ono.common.cloud.client.store.CloudClientActions
import com.melvavik.ono.common.modules.print.OnoPrinterActions
import com.melvavik.ono.common.modules.print.models.OnoPrintResult
import com.melvavik.ono.common.modules.timing.ActivityTimelineActions
import com.melvavik.ono.common.modules.timing.enums.ActivityTaskName
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.modules.transaction.models.TerminalError
import com.melvavik.ono.common.modules.transaction.models.TimedOut
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.utils.Messages

/**
 * Every callback ends in one or more calls to dispatch, in the order written.
 */
class CloudClientServiceListener(val dispatch: (Action) -> Unit) {

    fun onAvailableCloudTerminals(terminals: ListTerminalsResponse) {
        dispatch(CloudClientActions.AvailableTerminals(terminals))
    }

    fun onTerminalLinked(posTerminalLink: PosTerminalLink) {
        dispatch(CloudClientActions.Linked(posTerminalLink))
    }

    fun onTerminalLinkResult(posTerminalLink: PosTerminalLink) {
        dispatch(CloudClientActions.TerminalLinkResult(posTerminalLink))
    }

    fun fetchTerminalLinkFailed(errorMessage: String) {
        dispatch(CloudClientActions.FetchLinkFailed(errorMessage))
    }

    fun onServiceAuthenticationCleared() {
        dispatch(CloudClientActions.ServiceAuthenticationCleared())
    }

    fun onServiceAuthenticationUpdated() {
        dispatch(CloudClientActions.ServiceAuthenticationUpdated())
    }

    fun onTerminalLinkFailed(message: String) {
        // The reason text is appended after a fixed prefix, so an input of "timeout" yields the
        // LINKING_FAILED prefix followed by " - timeout".
        dispatch(CloudClientActions.LinkingError(Messages.Internal.LINKING_FAILED + " - " + message))
    }

    fun onTerminalUnlinkFailed(message: String) {
        dispatch(CloudClientActions.UnlinkingError(Messages.Internal.UNLINKING_FAILED + " - " + message))
    }

    /**
     * With no problem type, the call falls through to the else branch and is reported as a
     * completed ERROR transaction carrying the given message.
     */
    fun onTransactionFailed(message: String, problemType: ProblemTypes? = null) {
        when (problemType) {
            ProblemTypes.TERMINAL_BUSY -> {
                // A busy terminal is reported as an error without disconnecting, and the message
                // argument is not used here.
                dispatch(CloudClientActions.TransactionErrorOccurred(TerminalError.Busy(), null))
            }
            ProblemTypes.TERMINAL_OFFLINE -> {
                // The error is dispatched before the disconnect, so handlers see the failure while
                // the terminal is still connected.
                dispatch(CloudClientActions.TransactionErrorOccurred(TerminalError.Disconnected(), null))
                dispatch(CloudClientActions.DisconnectTerminal())
            }
            ProblemTypes.TERMINAL_NOT_LINKED -> {
                // A terminal that is not linked only triggers a disconnect: no transaction error
                // or completion action is sent for it.
                dispatch(CloudClientActions.DisconnectTerminal())
            }
            else -> {
                dispatch(CloudClientActions.TransactionCompleted(
                        transactionState = TransactionState.ERROR,
                        message = message,
                        result = null))
            }
        }
    }

    fun onTransactionUpdated(posPayment: PosPayment) {
        dispatch(CloudClientActions.PaymentUpdated(posPayment))
    }

    /**
     * The state and result are derived from the payment by the onoState and transactionResult
     * helpers; the message is null whenever the payment has no result.
     */
    fun onChargeCompleted(posPayment: PosPayment) {
        dispatch(CloudClientActions.TransactionCompleted(
                transactionState = posPayment.onoState,
                message = posPayment.result?.outcome,
                result = posPayment.transactionResult()))
    }

    fun onTransactionResultUnknown() {
        dispatch(CloudClientActions.TransactionResultUnknown())
    }

    fun onTerminalUnlinked(posTerminalLink: PosTerminalLink) {
        dispatch(CloudClientActions.Unlinked(posTerminalLink))
    }

    fun transactionCancelled() {
        dispatch(CloudClientActions.TransactionCancelled())
    }

    /**
     * A timeout on the card machine is reported as an ABORTED completion with a translated timeout
     * message, a null result, and the timeout details as the fourth argument.
     */
    fun transactionTimedOutOnCardMachine(timedout: TimedOut) {
        dispatch(
                CloudClientActions.TransactionCompleted(
                        TransactionState.ABORTED,
                        Messages.Error.TRANSACTION_TIMEOUT.translated(),
                        null,
                        timedout))
    }

    fun transactionCancelFailed() {
        dispatch(CloudClientActions.TransactionCancelFailed())
    }

    fun onPrinterAvailable() {
        dispatch(CloudClientActions.PrinterAvailable())
    }

    fun onPrinterUnavailable() {
        dispatch(CloudClientActions.PrinterUnavailable())
    }

    /**
     * Unlike its neighbours, this dispatches the printer module's PrintStarted object directly
     * instead of building a cloud client action.
     */
    fun onPrintStatusStarted() {
        dispatch(OnoPrinterActions.PrintStarted)
    }

    fun onPrintStatusUpdated(execution: TaskExecution) {
        dispatch(CloudClientActions.PrintUpdated(execution))
    }

    /**
     * A failed print is reported through the same PrintFinished action used for other print
     * results, carrying the given result.
     */
    fun onPrintStatusFailed(result: OnoPrintResult) {
        dispatch(CloudClientActions.PrintFinished(result))
    }

    /**
     * Only code in the same module can record timeline start and end markers through this
     * listener.
     */
    internal fun logTaskBegin(activityTaskName: ActivityTaskName) {
        dispatch(ActivityTimelineActions.TaskBegan(activityTaskName))
    }

    internal fun logTaskEnd(activityTaskName: ActivityTaskName) {
        dispatch(ActivityTimelineActions.TaskEnded(activityTaskName))
    }
}
