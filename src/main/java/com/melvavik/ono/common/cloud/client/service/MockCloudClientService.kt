/*
 * A test double for the cloud client and printer services that answers each request by calling the
 * listener directly, steered by mutable configuration. Companion fields hold configuration shared
 * by every instance, such as responses, failure flags, tip and print outcome, while instance
 * fields hold the charge and cancel switches. Link, fetch and terminal-list requests read a
 * MockResponse that selects immediate, timer-delayed, queued or failed delivery. Queued callbacks
 * wait until a caller runs returnQueuedHeadMockResponse, which invokes them first in, first out.
 * Tests set the companion values before calling a method and call reset between runs.
 */
package com.melvavik.ono.common.cloud.client.service

import com.melvavik.cloud.payments.client.api.v1.Amount
import com.melvavik.cloud.payments.client.api.v1.Business
import com.melvavik.cloud.payments.client.api.v1.ListTerminalsResponse
import com.melvavik.cloud.payments.client.api.v1.PosDevice
import com.melvavik.cloud.payments.client.api.v1.PosPayment
import com.melvavik.cloud.payments.client.api.v1.PosPaymentRequest
import com.melvavik.cloud.payments.client.api.v1.PosTerminalLink
import com.melvavik.cloud.payments.client.api.v1.ProblemTypes
import com.melvavik.cloud.payments.client.api.v1.TaskDefinitions
import com.melvavik.cloud.payments.client.api.v1.TaskExecution
import com.melvavik.cloud.payments.client.api.v1.TaskReference
import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.io.FileServiceProtocol
import com.melvavik.ono.common.models.OnoPrintRequest
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.core.models.IntegrationAuthentication
import com.melvavik.ono.common.modules.print.OnoPrinterService
import com.melvavik.ono.common.modules.print.enums.OnoPrintErrorCodes
import com.melvavik.ono.common.modules.print.enums.OnoPrinterStatus
import com.melvavik.ono.common.modules.print.models.OnoPrintResult
import com.melvavik.ono.common.modules.terminal.enums.ConnectionType
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.timing.enums.ActivityTaskName
import com.melvavik.ono.common.modules.transaction.enums.CancelFailureReason
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.models.TimedOut
import com.melvavik.ono.common.uuidString

/**
 * Uses the listener and fileService supplied to CloudClientServiceProtocol, and also serves as the
 * OnoPrinterService, so transaction, linking and print callbacks all reach the same listener.
 */
class MockCloudClientService(listener: CloudClientServiceListener, fileService: FileServiceProtocol): CloudClientServiceProtocol(listener, fileService), OnoPrinterService {
    /**
     * State here outlives any single instance, so values set by one test stay in place until reset
     * or a later assignment changes them.
     */
    companion object {
        var baseUrl = ""
        /**
         * Reported as the tip_amount units, always with currency ZAR, but only when the stored
         * request has ask_for_tip set to true.
         */
        var tip = 0L
        var taskExecutionStatus : TaskExecutionStatus = TaskExecutionStatus.STATUS_UNSPECIFIED
        /**
         * Read by fetchTerminalLink; null makes it report a fetch failure rather than a link
         * result.
         */
        var fetchLinkResponse: MockResponse<PosTerminalLink>? = null

        var clientTransactionId: String? = null
        var pollingStepRepeats = 0
        /**
         * Combined by OR with the instance cancelFailed, so setting either one makes
         * cancelTransaction take the failure path.
         */
        var cancelFailed = false
        /**
         * Only CANCEL_NOT_SENT, NON_CANCELLABLE_STATE and UNDETERMINED produce
         * transactionCancelFailed; any other reason gives no callback at all.
         */
        var cancelFailureReason: CancelFailureReason = CancelFailureReason.NON_CANCELLABLE_STATE
        var unlinkFailed = false
        /**
         * Set by setCoreAuthentication when a non-null token arrives; cleared by
         * clearCoreAuthentication and reset.
         */
        var authenticationToken: SensitiveString? = null
        var availableTerminals: MockResponse<ListTerminalsResponse>? = null
        /**
         * Drives linkTerminal and also checkPrinterStatus, which inspects the model of the link's
         * terminal.
         */
        var linkingResponse: MockResponse<PosTerminalLink>? = null
        val terminal = Terminal(
            "terminalAddress:12:34", "serialNumber1234", Manufacturer.KOZEN,
            TerminalModel.P12, connectionType = ConnectionType.CLOUD_INTEGRATION
        )
        /**
         * Shares its address and serial number with terminal and differs only in manufacturer and
         * model.
         */
        val terminalKhumoPrint = Terminal(
            "terminalAddress:12:34", "serialNumber1234", Manufacturer.NEXGO,
            TerminalModel.N86, connectionType = ConnectionType.CLOUD_INTEGRATION
        )
        /**
         * Selects which sequence of print callbacks printReceipt emits.
         */
        var printOutcome: PrintOutcome = PrintOutcome.SUCCESS
        /**
         * Base execution that every print status update copies, so each update carries the same
         * ids, terminal and task detail.
         */
        val taskExecution: TaskExecution = TaskExecution(
            "uuid",
            "request_uuid",
            TaskExecution.Status.STATUS_UNSPECIFIED,
            com.melvavik.cloud.payments.client.api.v1.Terminal(
                "uuid",
                com.melvavik.cloud.payments.client.api.v1.Terminal.Status.ACTIVE,
                com.melvavik.cloud.payments.client.api.v1.TerminalModel.KHUMO_PRINT,
                "serialNumber",
                Business("uuid", "displayName")
            ),
            PosDevice("uuid", "displayName", Business("uuid", "displayName")),
            null,
            TaskExecution.TaskDetail(
                "string_name",
                TaskReference(
                    TaskDefinitions.PrintTransactionReceipt(
                        "pos_transaction_reference",
                        false
                    )
                ),
                emptyMap()
            ),
            TaskExecution.ExecutionStatus(null, emptyMap(), null, 2)
        )
        // Queued mock responses are delivered one at a time through returnQueuedHeadMockResponse.
        private var queuedFunctions : List<() -> Unit> = emptyList()
        /**
         * Appends to the end of a new list, which keeps callbacks in the order their requests were
         * made.
         */
        private fun addQueuedMockResponse(function: () -> Unit) {
            queuedFunctions = queuedFunctions.plus(function)
        }

        /**
         * The head is removed before it is invoked, so a callback that queues another response
         * adds it behind those already waiting; an empty queue does nothing.
         */
        fun returnQueuedHeadMockResponse() {
            val head = queuedFunctions.firstOrNull()
            queuedFunctions = queuedFunctions.drop(1)
            head?.invoke()
        }

        /**
         * Clears only these fields; taskExecutionStatus, fetchLinkResponse, clientTransactionId,
         * cancelFailed, cancelFailureReason, unlinkFailed, printOutcome and all instance fields
         * keep their values.
         */
        fun reset() {
            tip = 0
            baseUrl = ""
            pollingStepRepeats = 0
            authenticationToken = null
            availableTerminals = null
            linkingResponse = null
            queuedFunctions = emptyList()
        }
    }

    enum class TaskExecutionStatus {
        STATUS_UNSPECIFIED,
        QUEUED,
        IN_PROGRESS,
        TIMED_OUT,
        SUCCEEDED,
        FAILED
    }

    enum class PrintOutcome {
        SUCCESS, FAILURE, TIMEOUT, SUCCESS_WITH_UPDATES, FAILURE_WITH_UPDATES, UNKNOWN
    }

    /**
     * Sealed, so the when expressions over it must cover all four delivery kinds; Failed still
     * carries a value, which checkPrinterStatus reads.
     */
    sealed class MockResponse<T>(val value: T) {
        class InstantResponse<T>(value: T) : MockResponse<T>(value)
        /**
         * delayMillis goes to OnoSDK.timerFactory().startTimer, and the listener receives the
         * value when that timer fires.
         */
        class DelayedResponse<T>(value: T, val delayMillis: Long) : MockResponse<T>(value)
        class QueuedResponse<T>(value: T) : MockResponse<T>(value)
        class Failed<T>(value: T) : MockResponse<T>(value)
    }

    /**
     * A null chargeResponse or NO_RESPONSE reaches the else branch of chargeResponse and produces
     * a callback only when transactionTimeout is set.
     */
    enum class ChargeResponse {
        SUCCEEDED, FAILED, NO_RESPONSE, BUSY, TIMED_OUT, PARTIAL
    }

    /**
     * Loaded from or written to the "posIdentifier" file by setCoreAuthentication and registerPos.
     */
    private var posIdentifier: String? = null
    private val mockFailureString = "mocked linking failure"

    var chargeResponse: ChargeResponse? = null
    var cancelFailed: Boolean = false
    var checkFailed: Boolean = false
    var transactionTimeout = false

    /**
     * Saved by startTransaction and read by posPayment for the amount and the tip option;
     * retryPollingTransaction reuses whatever request was stored last.
     */
    var request : PosPaymentRequest? = null

    override fun listAvailableTerminals(terminalModel: TerminalModel?)
    {
        // Begin and end are logged in the same call, so for delayed or queued responses the end is
        // logged before the listener gets any result.
        listener.logTaskBegin(ActivityTaskName.LIST_AVAILABLE_TERMINALS_REQUEST)

        when (val terminals = availableTerminals){
            null -> TODO("handle NULL response")
            is MockResponse.Failed -> listener.onTerminalLinkFailed(mockFailureString)
            is MockResponse.InstantResponse -> listener.onAvailableCloudTerminals(terminals.value)
            is MockResponse.DelayedResponse ->
                OnoSDK.timerFactory().startTimer(terminals.delayMillis) {
                    listener.onAvailableCloudTerminals(
                        terminals.value
                    )
                }
            is MockResponse.QueuedResponse -> addQueuedMockResponse{ listener.onAvailableCloudTerminals(terminals.value) }
        }

        listener.logTaskEnd(ActivityTaskName.LIST_AVAILABLE_TERMINALS_REQUEST)
    }

    override fun clearCoreAuthentication()
    {
        authenticationToken = null
        listener.onServiceAuthenticationCleared()
    }

    override fun setCoreAuthentication(authenticationToken: SensitiveString?, integrationAuthentication: IntegrationAuthentication?)
    {
        // A null token leaves the stored token in place and sends no update, but the identifier is
        // still loaded below.
        authenticationToken?.let {
            Companion.authenticationToken = it
            listener.onServiceAuthenticationUpdated()
        }

        // Reuses an identifier saved by an earlier call or by registerPos; otherwise a new one is
        // generated and persisted, so later calls find it.
        val savedPOSIdentifier = fileService.readFile("posIdentifier")
        if (savedPOSIdentifier != null) {
            posIdentifier = savedPOSIdentifier
        } else {
            val posIdentifier = uuidString()
            this.posIdentifier = posIdentifier
            fileService.writeFile("posIdentifier", posIdentifier)
        }
    }

    override fun updateClientTransactionId(clientTransactionId: String?)
    {
        Companion.clientTransactionId = clientTransactionId
    }

    override fun baseURLUpdated(baseUrl: String)
    {
        Companion.baseUrl = baseUrl
    }

    override fun unlinkTerminal(posTerminalLink: PosTerminalLink)
    {
        // An unlink failure is reported through onTerminalLinkFailed, the same callback that link
        // failures use.
        if (unlinkFailed) {
            listener.onTerminalLinkFailed("unspecified reason")
        }
        else {
            listener.onTerminalUnlinked(posTerminalLink)
        }
    }

    override fun linkTerminal(terminalUuid: String)
    {
        listener.logTaskBegin(ActivityTaskName.LINK_TERMINAL_REQUEST)
        when (val terminals = linkingResponse){
            // No configured response is treated the same as Failed.
            null -> listener.onTerminalLinkFailed(mockFailureString)
            is MockResponse.Failed -> listener.onTerminalLinkFailed(mockFailureString)
            is MockResponse.InstantResponse -> listener.onTerminalLinked(terminals.value)
            is MockResponse.DelayedResponse ->  OnoSDK.timerFactory().startTimer(terminals.delayMillis) { listener.onTerminalLinked(terminals.value)}
            is MockResponse.QueuedResponse -> addQueuedMockResponse{ listener.onTerminalLinked(terminals.value) }
        }

        listener.logTaskEnd(ActivityTaskName.LINK_TERMINAL_REQUEST)
    }

    override fun retryPollingTransaction(posPaymentUuid: String)
    {
        listener.logTaskEnd(ActivityTaskName.RETRY_POLLING_CLOUD_TRANSACTION_REQUEST)
        // Replays the configured charge outcome under the caller's payment uuid instead of a new
        // one.
        chargeResponse(posPaymentUuid)
    }

    override fun startTransaction(request: PosPaymentRequest) {
        listener.logTaskBegin(ActivityTaskName.CLOUD_TRANSACTION_REQUEST)

        this.request = request
        // Each start gets a fresh payment uuid.
        chargeResponse(uuidString())

        listener.logTaskEnd(ActivityTaskName.CLOUD_TRANSACTION_REQUEST)
    }

    /**
     * Maps chargeResponse to listener calls. For example, SUCCEEDED with ask_for_tip true gives
     * two updates from posPayment, seven flow-state updates, then onChargeCompleted, which makes
     * nine updates before completion.
     */
    private fun chargeResponse(posPaymentUuid: String)
    {
        when (chargeResponse) {
            ChargeResponse.FAILED -> listener.onTransactionFailed("Charge failed")
            ChargeResponse.BUSY -> listener.onTransactionFailed("Charge failed", ProblemTypes.TERMINAL_BUSY)
            ChargeResponse.SUCCEEDED -> {
                var flow = PosPayment.Flow()
                var posPayment = posPayment(posPaymentUuid, flow)
                // Every state update carries the PENDING payment with a default Flow whose state
                // alone is set.
                listener.onTransactionUpdated(posPayment.copy(flow = flow.copy(state = PosPayment.Flow.State.WAITING_FOR_CARD)))
                listener.onTransactionUpdated(posPayment.copy(flow = flow.copy(state = PosPayment.Flow.State.CARD_PRESENTED)))
                listener.onTransactionUpdated(posPayment.copy(flow = flow.copy(state = PosPayment.Flow.State.WAITING_FOR_APP_SELECTION)))
                listener.onTransactionUpdated(posPayment.copy(flow = flow.copy(state = PosPayment.Flow.State.WAITING_FOR_PIN)))
                listener.onTransactionUpdated(posPayment.copy(flow = flow.copy(state = PosPayment.Flow.State.AUTHORISING)))
                listener.onTransactionUpdated(posPayment.copy(flow = flow.copy(state = PosPayment.Flow.State.WAITING_FOR_SIGNATURE)))
                listener.onTransactionUpdated(posPayment.copy(flow = flow.copy(state = PosPayment.Flow.State.FINALIZING)))

                flow = flow.copy(state = PosPayment.Flow.State.COMPLETED)
                // The completed payment is the one that changes its status, to SUCCESSFUL, with
                // flow state COMPLETED.
                posPayment = posPayment.copy(status = PosPayment.Status.SUCCESSFUL, flow = flow)
                listener.onChargeCompleted(posPayment)
            }
            // Stops after WAITING_FOR_CARD, with no completion or failure callback.
            ChargeResponse.PARTIAL -> {
                val flow = PosPayment.Flow()
                val posPayment = posPayment(posPaymentUuid, flow)
                listener.onTransactionUpdated(posPayment.copy(flow = flow.copy(state = PosPayment.Flow.State.WAITING_FOR_CARD)))
            }
            ChargeResponse.TIMED_OUT -> listener.transactionTimedOutOnCardMachine(TimedOut.Unknown("abc"))
            else -> if(transactionTimeout){
                listener.onTransactionResultUnknown()
            }
        }
    }

    override fun registerPos(displayName: String)
    {
        // For a display name "Till" this gives "Till_" followed by a new uuid, and it overwrites
        // any saved identifier.
        val posIdentifier = "${displayName}_${uuidString()}"
        this.posIdentifier = posIdentifier
        fileService.writeFile("posIdentifier", posIdentifier)
    }

    override fun cancelTransaction(posPaymentUuid: String) {
        if(cancelFailed || MockCloudClientService.cancelFailed) {
            when(cancelFailureReason){
                CancelFailureReason.CANCEL_NOT_SENT,
                CancelFailureReason.NON_CANCELLABLE_STATE,
                CancelFailureReason.UNDETERMINED -> listener.transactionCancelFailed()
                else -> {}
            }
        }else if (transactionTimeout){
            listener.onTransactionResultUnknown()
        } else {
            listener.transactionCancelled()
        }
    }

    override fun cancelTimedout(posPaymentUuid: String) {
        // Reports a cancel failure on every call.
        listener.transactionCancelFailed()
    }

    override fun fetchTerminalLink(address: String) {
        listener.logTaskBegin(ActivityTaskName.FETCH_TERMINAL_LINK_REQUEST)

        // checkFailed wins over any configured fetchLinkResponse.
        if (checkFailed) {
            listener.fetchTerminalLinkFailed("Unable to fetch pos terminal link")
        } else {
            when (val terminals = fetchLinkResponse) {
                null -> listener.fetchTerminalLinkFailed("null mock linking result")
                is MockResponse.Failed -> listener.fetchTerminalLinkFailed("Unable to fetch pos terminal link")
                is MockResponse.InstantResponse -> listener.onTerminalLinkResult(terminals.value)
                is MockResponse.DelayedResponse -> OnoSDK.timerFactory().startTimer(terminals.delayMillis) {
                    listener.onTerminalLinkResult(
                        terminals.value
                    )
                }
                is MockResponse.QueuedResponse -> addQueuedMockResponse { listener.onTerminalLinkResult(terminals.value) }
            }
        }

        listener.logTaskEnd(ActivityTaskName.FETCH_TERMINAL_LINK_REQUEST)
    }

    /**
     * Builds the PENDING payment that chargeResponse then copies for each flow state. When a tip
     * is requested, it also emits two updates: ASK_FOR_TIP on a bare payment, then the payment
     * with amount and tip.
     */
    private fun posPayment(posPaymentUuid: String, flow: PosPayment.Flow): PosPayment {
        val shouldCheckTip = request?.options?.ask_for_tip == true
        var posPayment = if (shouldCheckTip) {
            val payment = PosPayment(posPaymentUuid)
            // This update holds only the uuid and flow state, with no amount, tip or status.
            listener.onTransactionUpdated(payment.copy(flow = flow.copy(state = PosPayment.Flow.State.ASK_FOR_TIP)))
            payment.copy(
                amount = request?.amount?.copy(
                    units = request?.amount?.units
                        ?: 0L
                ),
                tip_amount = Amount(OnoCurrency.ZAR.name, tip)
            ).also {
                listener.onTransactionUpdated(it)
            }
        } else {
            PosPayment(posPaymentUuid, amount = request?.amount)
        }

        posPayment = posPayment.copy(status = PosPayment.Status.PENDING)
        return posPayment
    }

    override fun printReceipt(printRequest: OnoPrintRequest) {
        // Always sent before any outcome callback.
        listener.onPrintStatusStarted()
        when(printOutcome) {
            // UNKNOWN, FAILURE and TIMEOUT report failure with no status updates before it.
            PrintOutcome.UNKNOWN -> listener.onPrintStatusFailed(OnoPrintResult.Error(OnoPrinterStatus.Unknown))

            PrintOutcome.SUCCESS -> {
                listener.onPrintStatusUpdated(taskExecution.copy(status = TaskExecution.Status.IN_PROGRESS))
                listener.onPrintStatusUpdated(taskExecution.copy(status = TaskExecution.Status.SUCCEEDED))
            }
            // Fails at once with OverHeating, whereas FAILURE_WITH_UPDATES reports Faulty only
            // after three updates.
            PrintOutcome.FAILURE -> listener.onPrintStatusFailed(OnoPrintResult.Error(OnoPrinterStatus.OverHeating))
            PrintOutcome.TIMEOUT -> listener.onPrintStatusFailed(OnoPrintResult.Error(OnoPrinterStatus.TimedOut))
            PrintOutcome.SUCCESS_WITH_UPDATES -> {
                listener.onPrintStatusUpdated(taskExecution.copy(status = TaskExecution.Status.IN_PROGRESS))
                // This middle update is copied from the base execution, so its status is
                // STATUS_UNSPECIFIED, not IN_PROGRESS. Only the version changes, to 1.
                listener.onPrintStatusUpdated(
                    taskExecution.copy(
                        execution_status = taskExecution.execution_status?.copy(
                            version = 1
                        )
                    )
                )
                listener.onPrintStatusUpdated(taskExecution.copy(status = TaskExecution.Status.SUCCEEDED))
            }

            PrintOutcome.FAILURE_WITH_UPDATES -> {
                listener.onPrintStatusUpdated(taskExecution.copy(status = TaskExecution.Status.IN_PROGRESS))
                listener.onPrintStatusUpdated(
                    taskExecution.copy(
                        execution_status = taskExecution.execution_status?.copy(
                            version = 1
                        )
                    )
                )
                // The error code goes in the status details along with version 2. The failure itself is
                // reported by the next call.
                listener.onPrintStatusUpdated(
                    taskExecution.copy(
                        execution_status = taskExecution.execution_status?.copy(
                            status_details = mapOf(CloudClientConstants.PRINT_ERROR_CODE to OnoPrintErrorCodes.OVERHEATING.value.toString()),
                            version = 2
                        )
                    )
                )
                // The failure status is Faulty, while the status details above carry the
                // overheating code.
                listener.onPrintStatusFailed(OnoPrintResult.Error(OnoPrinterStatus.Faulty))
            }
        }
    }

    override fun checkPrinterStatus() {
        // Available only when the configured linking response, of any delivery kind, links a
        // KHUMO_PRINT terminal; a null response counts as unavailable.
        if(linkingResponse?.value?.terminal?.model  == com.melvavik.cloud.payments.client.api.v1.TerminalModel.KHUMO_PRINT){
            listener.onPrinterAvailable()
        }else {
            listener.onPrinterUnavailable()
        }
    }

    /**
     * Sends no listener callback.
     */
    override fun validatePos(displayName: String) {
    }

    /**
     * Holds no resources to release; companion state stays until reset.
     */
    override fun cleanUp() {
    }
}
