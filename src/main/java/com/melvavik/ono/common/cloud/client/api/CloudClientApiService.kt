/*
 * Bridges the SDK's cloud client protocol to the payments cloud API. Authentication builds or
 * validates a point-of-sale device identity, and after that every terminal, payment and print call
 * runs as a coroutine on a shared scope. Each job is recorded so that cleanUp can cancel them all.
 * Results reach the caller only through listener callbacks. baseURLUpdated must run first, because
 * it creates the client that every other call uses.
 */
package com.melvavik.ono.common.cloud.client.api

import com.melvavik.cloud.payments.client.CloudPaymentsClient
import com.melvavik.cloud.payments.client.api.ApiErrorException
import com.melvavik.cloud.payments.client.api.v1.ListTerminalsResponse
import com.melvavik.cloud.payments.client.api.v1.PosPayment
import com.melvavik.cloud.payments.client.api.v1.PosPaymentRequest
import com.melvavik.cloud.payments.client.api.v1.PosTerminalLink
import com.melvavik.cloud.payments.client.api.v1.ProblemTypes
import com.melvavik.cloud.payments.client.api.v1.TaskDefinitions
import com.melvavik.cloud.payments.client.base.ClientOptions
import com.melvavik.cloud.payments.client.base.SecretTokenAuth
import com.melvavik.cloud.payments.client.base.SessionTokenAuth
import com.melvavik.cloud.payments.client.pos.PosDeviceClient
import com.melvavik.ono.common.cloud.client.getTimeoutType
import com.melvavik.ono.common.cloud.client.message
import com.melvavik.ono.common.cloud.client.service.CloudClientServiceListener
import com.melvavik.ono.common.cloud.client.service.CloudClientServiceProtocol
import com.melvavik.ono.common.io.FileServiceProtocol
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.models.OnoPrintRequest
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.core.models.IntegrationAuthentication
import com.melvavik.ono.common.modules.print.OnoPrinterService
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.ono.common.modules.timing.enums.ActivityTaskName
import com.melvavik.ono.common.modules.transaction.enums.CancelFailureReason
import com.melvavik.ono.common.utils.Device
import com.melvavik.ono.common.utils.Messages

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Acts as both the cloud client service and a printer service, so a single instance holds one
 * client, one device link and one list of jobs for both roles.
 */
class CloudClientApiService(
    listener: CloudClientServiceListener,
    fileService: FileServiceProtocol
) : CloudClientServiceProtocol(listener, fileService), OnoPrinterService {
    /**
     * This is only assigned in baseURLUpdated; calling any method that touches it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var client: CloudPaymentsClient
    /**
     * The client's correlation id generator reads this field each time it is called, so a new
     * value affects later requests without rebuilding the client.
     */
    protected var clientTransactionId: String? = null

    /**
     * While this is null, every call routed through withPosDeviceClient launches nothing and
     * reports nothing.
     */
    var posDeviceClient: PosDeviceClient? = null

    // Device MODULE Logic
    var posIdentifier: String? = null
    /**
     * linkSucceeded sets this and linkFailed clears it; checkPrinterStatus reads the terminal
     * model from it.
     */
    var posTerminalLink: PosTerminalLink? = null

    val TAG = "OnoSDK> CloudClientModule> CloudClientApiService>"
    val POS_IDENTIFIER_KEY = "posIdentifier"

    private val cloudClientScope = CoroutineScope(Dispatchers.Default)

    val POLL_TIMEOUT_MS: Long = 75000
    val POLL_INTERVAL_MS: Long = 300
    val PRINT_TIMEOUT: Long = 60000

    /**
     * lockJobs guards the jobs list, and lock guards writes to clientTransactionId.
     */
    private val lockJobs = Any()
    private val lock = Any()
    val taskDefinitions = TaskDefinitions()

    override fun baseURLUpdated(baseUrl: String) {
        // Each new base URL replaces the whole client, so authentication has to be set again on
        // the new instance.
        client = CloudPaymentsClient(
            ClientOptions(
                baseUrl = baseUrl,
                correlationIdGenerator = { clientTransactionId }
            )
        )
    }

    // region Authentication
    override fun setCoreAuthentication(authenticationToken: SensitiveString?, integrationAuthentication: IntegrationAuthentication?) {
        // If both arguments are non-null, both branches run, the integration credentials are
        // applied second, and the listener is notified twice.
        authenticationToken?.let {
            client.updateAuthData(SessionTokenAuth(it.value))
            listener.onServiceAuthenticationUpdated()
        }

        integrationAuthentication?.let {
            client.updateAuthData(SecretTokenAuth(it.token.value, it.secret.value))
            listener.onServiceAuthenticationUpdated()
        }

        // check if store has an existing pos identifier
        fileService.readFile(POS_IDENTIFIER_KEY)?.let {
            posDeviceClient = client.getPosDeviceApiClient(it)
            validatePos(Device.name())
        } ?: registerPos(Device.name())
    }

    override fun clearCoreAuthentication() {
        client.clearAuthData()
        listener.onServiceAuthenticationCleared()
    }
    // endregion

    override fun updateClientTransactionId(clientTransactionId: String?) {
        synchronized(lock) {
            this.clientTransactionId = clientTransactionId
        }
    }

    override fun listAvailableTerminals(terminalModel: TerminalModel?) {
        // Starts at page 0 with a page size of 20; the paging block asks for the following pages
        // itself.
        listPagedAvailableTerminals(0, 20, terminalModel)
    }

    internal fun linkFailed(message: String, shouldLogTaskEnd: Boolean = true) {
        listener.onTerminalLinkFailed(message)
        // The LINK_TERMINAL_REQUEST task is logged only when shouldLogTaskEnd is true, but the
        // stored link is cleared in every case.
        if (shouldLogTaskEnd) {
            listener.logTaskBegin(ActivityTaskName.LINK_TERMINAL_REQUEST)
        }
        posTerminalLink = null
    }

    internal fun linkSucceeded(link: PosTerminalLink) {
        // The listener runs before the new link is stored, so during this callback posTerminalLink
        // still holds the previous value.
        listener.onTerminalLinked(link)
        // This is needed to end the IDLE task
        listener.logTaskBegin(ActivityTaskName.LINK_TERMINAL_REQUEST)
        posTerminalLink = link
    }

    private fun transactionCompleted(payment: PosPayment) {
        listener.onChargeCompleted(payment)
    }

    internal fun transactionFailed(throwable: Throwable?) {
        // A null throwable produces the translated unknown-error text instead.
        val message = throwable?.let { it.message() } ?: Messages.Error.UNKNOWN_ERROR_OCCURRED.translated()
        Logger.e(TAG, "Charge request failed: $message")
        // Only API errors carry a problem type to the listener; any other throwable, cancellation
        // included, is reported as an unknown result.
        if (throwable is ApiErrorException) {
            listener.onTransactionFailed(message, throwable.problemType)
        } else if (throwable is CancellationException) {
            Logger.e(TAG, "Charge cancellation failed: $message")
            listener.onTransactionResultUnknown()
        } else {
            listener.onTransactionResultUnknown()
        }
    }

    internal fun transactionTimeout(throwable: Throwable?) {
        if (throwable == null) {
            Logger.e(TAG, "Charge request failed")
        } else {
            Logger.e(TAG, "Charge request failed ${throwable.message()}")
        }
        listener.onTransactionResultUnknown()
    }

    internal fun transactionUpdated(payment: PosPayment) = listener.onTransactionUpdated(payment)
    internal fun transactionCancelFailed() = listener.transactionCancelFailed()
    private fun transactionCancelled() = listener.transactionCancelled()

    internal fun handleTransactionUpdates(payment: PosPayment, onLogTransactionEnd: () -> Unit) {
        // FAILED_UNABLE_TO_CANCEL does not return, so the update path still runs. If that payment
        // is also SUCCESSFUL, onLogTransactionEnd is called twice and the charge is then handled
        // as complete.
        when (payment.cancel_status) {
            PosPayment.CancelStatus.FAILED_UNABLE_TO_CANCEL -> {
                transactionCancelFailed()
                onLogTransactionEnd()
            }
            PosPayment.CancelStatus.SUCCESS -> {
                // A successful cancel ends the logging and returns early, so the listener is never
                // given this payment as an update.
                onLogTransactionEnd()
                return transactionCancelled()
            }
            else -> {
            }
        }
        transactionUpdated(payment)
        if (transactionIsComplete(payment)) {
            onLogTransactionEnd()
            handleTransactionComplete(payment)
        }
    }

    private fun handleTransactionComplete(payment: PosPayment) {
        // A payment counts as a card-machine timeout only when its failure reason is TIMEOUT. Any
        // other final payment, including a FAILED one with a different reason, goes to
        // onChargeCompleted.
        if (payment.failure_result?.reason == PosPayment.FailureResult.FailureReason.TIMEOUT) {
            listener.transactionTimedOutOnCardMachine(payment.getTimeoutType())
        } else {
            transactionCompleted(payment)
        }
    }

    /**
     * Only SUCCESSFUL and FAILED are terminal; any other status is passed on as an update alone.
     */
    private val transactionFinalStatus = listOf(PosPayment.Status.SUCCESSFUL, PosPayment.Status.FAILED)
    private fun transactionIsComplete(payment: PosPayment) = transactionFinalStatus.contains(payment.status)

    override fun cancelTimedout(posPaymentUuid: String) {
        // Sends no cancel request; only cancels all jobs running in this service.
        cleanUp()
    }

    override fun checkPrinterStatus() {
        // Nothing is reported when there is no link or the link has no terminal.
        posTerminalLink?.terminal?.run {
            if (model == com.melvavik.cloud.payments.client.api.v1.TerminalModel.KHUMO_PRINT) {
                listener.onPrinterAvailable()
            } else {
                listener.onPrinterUnavailable()
            }
        }
    }

    override fun cleanUp() {
        synchronized(lockJobs) {
            // Both steps run under lockJobs, so a job launched during cleanup is either cancelled
            // here or added after the list has been cleared.
            jobs.forEach { it.cancel() }
            jobs.clear()
        }
    }

    /**
     * Jobs are added after each launch and are removed only by cleanUp, so finished jobs remain in
     * the list until then.
     */
    private val jobs = mutableListOf<Job>()

    private fun withPosDeviceClient(
        onException: (Throwable) -> Unit = { handleErrors(it) {} },
        block: suspend PosDeviceClient.() -> Unit
    ) {
        // Captures the current device client when launching, so replacing posDeviceClient later
        // does not affect jobs that are already running.
        posDeviceClient?.let { client ->
            cloudClientScope.launch(block = {
                withPosDeviceClientBlock(client, block, onException)
            }).let {
                synchronized(lockJobs) {
                    jobs.add(it)
                }
            }
        }
    }

    private fun withCloudPaymentsClient(
        onException: (Throwable) -> Unit = { handleErrors(it) {} },
        block: suspend CloudPaymentsClient.() -> Unit
    ) {
        // Unlike withPosDeviceClient, this always launches, because it needs only the base client,
        // which must already be initialised.
        cloudClientScope.launch(block = {
            withCloudPaymentsClientBlock(block, onException)
        }).let {
            synchronized(lockJobs) {
                jobs.add(it)
            }
        }
    }

    // region general
    internal fun handleErrors(error: Throwable, next: (Throwable) -> Unit) {
        Logger.w(TAG, error.toString())
        next(error)
    }

    internal fun handleCancelErrors(error: Throwable, next: (CancelFailureReason) -> Unit) {
        // Only the UNABLE_TO_CANCEL_PAYMENT problem type means the payment was in a state that
        // cannot be cancelled; every other error means the cancel request was not sent.
        if (error is ApiErrorException) {
            when (error.problemType) {
                ProblemTypes.UNABLE_TO_CANCEL_PAYMENT -> next(CancelFailureReason.NON_CANCELLABLE_STATE)
                else -> next(CancelFailureReason.CANCEL_NOT_SENT)
            }
        } else {
            next(CancelFailureReason.CANCEL_NOT_SENT)
        }
    }

    internal fun logClientError(message: String, error: Throwable) {
        // API errors are logged with their problem detail and all other errors with their message.
        if (error is ApiErrorException)
            Logger.e(TAG, "$message: ${error.problemDetail}")
        else Logger.e(TAG, "$message: ${error.message}")
    }
    // endregion general

    // region Device MODULE Logic
    /**
     * Lists one page of terminals of the model (all cloud models when null); ListPagedAvailableTerminalsBlock
     * asks for the next page while pages come back full.
     */
    internal fun listPagedAvailableTerminals(
        pageNo: Int,
        pageSize: Int,
        terminalModel: TerminalModel?,
        onSuccess: ((ListTerminalsResponse) -> Unit)? = null,
        onFailure: ((Throwable) -> Unit)? = null
    ) = withPosDeviceClient {
        ListPagedAvailableTerminalsBlock(this, terminalModel, this@CloudClientApiService, pageNo, pageSize, onSuccess, onFailure)()
    }

    override fun linkTerminal(terminalUuid: String) = withPosDeviceClient { linkTerminalWithClient(this, terminalUuid) }

    override fun unlinkTerminal(posTerminalLink: PosTerminalLink) = withPosDeviceClient { unlinkTerminalCoroutine(this, posTerminalLink) }

    override fun fetchTerminalLink(address: String) = withPosDeviceClient { fetchTerminalLinkWithClient(this, address) }
    // endregion Device MODULE Logic

    // region CloudPayments MODULE Logic
    override fun startTransaction(request: PosPaymentRequest) = withPosDeviceClient { startTransactionCoroutine(this, request) }

    override fun retryPollingTransaction(posPaymentUuid: String) = withPosDeviceClient { retryPollingTransactionCoroutine(this, posPaymentUuid) }

    override fun validatePos(displayName: String) = withPosDeviceClient { validatePosDeviceBlock(this, displayName) }

    /**
     * Registration uses the base client because there is not yet a stored identifier from which to
     * build a device client.
     */
    override fun registerPos(displayName: String) = withCloudPaymentsClient { RegisterPosBlock(this@CloudClientApiService, displayName)() }

    override fun cancelTransaction(posPaymentUuid: String) = withPosDeviceClient { cancelTransactionWithClient(this, posPaymentUuid) }
    // endregion CloudPayments MODULE Logic

    // region Printer MODULE Logic
    override fun printReceipt(printRequest: OnoPrintRequest) = withPosDeviceClient { PrintReceiptBlock(this, this@CloudClientApiService, printRequest)() }
    // endregion Printer MODULE Logic
}
