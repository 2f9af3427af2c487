/*
 * Connects the Ono payment SDK and a backend transaction API to LiveData streams for the UI. In
 * the SDK flow, startRepoListener registers this object as the SDK's TransactionListener and
 * startTransaction asks the SDK to begin a payment. Each listener callback then replaces the value
 * of the single shared currentTransaction stream with a new status, usually carrying the last
 * known Transaction forward. UI actions such as EMV selection, signature, retry, void and cancel
 * are forwarded to the SDK. Each backend call launches a coroutine on the IO dispatcher and
 * returns a new LiveData that is posted one result: success, or an error mapped from the exception
 * type.
 */
package com.melvavik.shared.dataOno

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.models.TransactionInitiator
import com.melvavik.ono.common.modules.terminal.models.TippingCfg
import com.melvavik.ono.common.modules.transaction.TransactionListener
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.modules.transaction.models.Http
import com.melvavik.ono.common.modules.transaction.models.OnoTransactionLookupResult
import com.melvavik.ono.common.modules.transaction.models.Transaction
import com.melvavik.ono.common.utils.ReflectionHelper
import com.melvavik.shared.data.TransactionRepository
import com.melvavik.shared.data.api.ApiConstants
import com.melvavik.shared.data.api.receipt.SendReceiptRequest
import com.melvavik.shared.data.api.transaction.CoreTransactionLookupResult
import com.melvavik.shared.data.api.transaction.HtmlReceiptResponse
import com.melvavik.shared.data.api.transaction.SendReceiptResponse
import com.melvavik.shared.data.api.transaction.TransactionsLookupResult
import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.data.result.StatusResult
import com.melvavik.shared.dataApi.transaction.TransactionApiService
import com.melvavik.shared.domain.transaction.CancelTransactionObserver
import com.melvavik.shared.extensions.TAG
import com.melvavik.shared.extensions.fetch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Acts both as the repository the UI calls and as the SDK's transaction listener, so the SDK's
 * replies land in the same object's LiveData fields that the UI observes.
 */
class TransactionRepositoryImpl(
    private val transactionApiService: TransactionApiService
) : TransactionRepository, TransactionListener {

    /**
     * Set through setCancelTransactionObserver and told about a cancel in cancelTransaction before
     * the SDK is asked to cancel; when it is null the notice is skipped.
     */
    private var cancelTransactionObserver: CancelTransactionObserver? = null

    /**
     * One stream shared by startTransaction and getTransaction, so every observer sees the same
     * payment; most callbacks below keep its current data and swap only the status.
     */
    private val currentTransaction = MutableLiveData<DataResult<Transaction>>()
    /**
     * Shared across calls to lookupLastTransaction, so a result from an earlier lookup posted late
     * lands in the same stream as a newer one.
     */
    private val lastTransaction = MutableLiveData<DataResult<OnoTransactionLookupResult>>()
    private val lookupTransactions = MutableLiveData<DataResult<TransactionsLookupResult>>()

    // region Ono SDK start transaction listener
    override fun startRepoListener(startListener: Boolean) {
        // Clears any earlier transaction state whether the listener is being set or removed; this
        // uses setValue, so the method must run on the main thread.
        currentTransaction.value = null
        if (startListener) {
            Timber.tag(TAG()).i("initialising transaction listener")
            OnoSDK.setTransactionListener(this)
        } else {
            Timber.tag(TAG()).i("clearing transaction listener")
            OnoSDK.setTransactionListener(null)
        }
    }
    // endregion

    // region Ono SDK start transaction
    override fun startTransaction(
        clientTransactionId: String,
        amount: Long,
        currency: OnoCurrency,
        tippingCfg: TippingCfg,
        transactionInitiator: TransactionInitiator,
        metadata: Map<String, String>?,
        activity: Activity?
    ): LiveData<DataResult<Transaction>> {
        Timber.tag(TAG()).i("starting transaction: [$clientTransactionId] for [$amount]")

        // postValue is used so startTransaction may be called off the main thread; the data is
        // whatever was last delivered, not a value still pending. Because a posted value is
        // delivered later on the main thread, a setValue made before that delivery is followed by
        // this Loading status.
        currentTransaction.postValue(
            DataResult(
                StatusResult.Loading(),
                currentTransaction.value?.data
            )
        )
        // The SDK is sent the total charge: with ValueIncludedInTransactionAmount the tip is
        // added, so amount 1000 with tip value 150 sends 1150; every other TippingCfg sends amount
        // unchanged.
        val amountIncludeTip =
            when (tippingCfg) {
                is TippingCfg.ValueIncludedInTransactionAmount -> {
                    amount + tippingCfg.value.toLong()
                }
                else -> amount
            }

        // The currency is sent as the enum constant's name, and the tipping config goes along with
        // the already adjusted amount.
        OnoSDK.startTransaction(
            amountIncludeTip,
            clientTransactionId,
            currency.name,
            transactionInitiator,
            tippingCfg,
            metadata
        )

        // Hand the activity to the integrated terminal service, loaded by reflection
        if (activity != null) {
            // The service class is named by a string and reached only through ReflectionHelper, so
            // a rename of that class is not caught at compile time.
            val helper = ReflectionHelper("com.melvavik.ono.android.integrated.terminal.GetIntegratedTerminalService")
            val activityMethod = helper.loadObject()
            // Calls the loaded object's setActivity with the caller's activity; with a null
            // activity this step is skipped and only the SDK call above runs.
            activityMethod.invoke("setActivity", activity)
        }

        return currentTransaction
    }
    // endregion

    // region Ono SDK listen for transactions
    override fun getTransaction(): LiveData<DataResult<Transaction>> {
        Timber.tag(TAG()).i("getting current transaction")
        return currentTransaction
    }
    // endregion

    // region Ono SDK get EMV application list
    override fun getEMVApplicationList(): List<String> {
        Timber.tag(TAG()).i("getting EMV Application list")
        // Reads the list from the current transaction's own emvApplications, not from the list
        // passed to transactionRequiresEMVSelection; it is empty when there is no transaction or
        // no list.
        return currentTransaction.value?.data?.emvApplications ?: listOf()
    }
    // endregion

    // region Ono SDK select EMV application index
    override fun selectEMVApplication(index: Int) {
        Timber.tag(TAG()).i("EMV Application selected [$index]")
        // The index is expected to point into the list that getEMVApplicationList returns; it is
        // passed to the SDK unchecked.
        OnoSDK.emvApplicationSelected(index)
    }
    // endregion

    // region Ono SDK cancel transaction
    override fun cancelTransaction(remote: Boolean) {
        Timber.tag(TAG()).i("Cancelling current transaction")
        // The observer hears of the cancel first, with the remote flag, and the SDK is asked to
        // cancel after that; a failed cancel comes back through transactionCancelFailed.
        cancelTransactionObserver?.onCancelTransaction(remote)
        OnoSDK.cancelTransaction("User has cancelled the transaction")
    }
    // endregion

    // region Ono SDK set cancel transaction observer handler
    override fun setCancelTransactionObserver(observer: CancelTransactionObserver?) {
        cancelTransactionObserver = observer
    }
    // endregion

    // region Ono SDK Submit signature
    override fun submitSignature(signature: String) {
        Timber.tag(TAG()).i("Submitting signature")
        // The format and encoding are fixed here, so callers must pass JPEG image data encoded as
        // base64.
        OnoSDK.transactionSignature(signature, "image/jpeg", "base64")
    }
    // endregion

    // region Ono SDK Lookup last transaction
    override fun lookupLastTransaction(transactionId: String): LiveData<DataResult<OnoTransactionLookupResult>> {
        Timber.tag(TAG()).i("Looking up last transaction [$transactionId]")
        // Resetting to null at once means observers first see null, not the result of an earlier
        // lookup, until the SDK calls back.
        lastTransaction.value = null
        // The callbacks use postValue, so they may run on any thread.
        OnoSDK.lookupTransaction(transactionId, onComplete = {
            if (it.errorDetails == null) {
                // A result with no errorDetails counts as completed; one with errorDetails is
                // reported as an error but still carries the whole result as data.
                lastTransaction.postValue(DataResult(StatusResult.LastTransactionCompleted(), it))
            } else {
                lastTransaction.postValue(
                    DataResult(
                        StatusResult.LastTransactionError(it.errorDetails),
                        it
                    )
                )
            }
        }, onError = {
            if (it is Http.NotFound) lastTransaction.postValue(DataResult(StatusResult.LastTransactionNotFound(it)))
            else lastTransaction.postValue(DataResult(StatusResult.LastTransactionError(it)))
        })
        return lastTransaction
    }
    // endregion

    // region Ono Adapter Lookup integrator transactions
    override fun lookupIntegratorTransactions(receiptNumber: String): LiveData<DataResult<TransactionsLookupResult>> {
        Timber.tag(TAG()).i("Looking up integrator transactions with [$receiptNumber]")
        // A new LiveData is made on each call, so separate lookups never share a result, unlike
        // lastTransaction.
        val lookupIntegratorTransactions = MutableLiveData<DataResult<TransactionsLookupResult>>()

        val job = Job()
        // The scope runs on the IO dispatcher, which is why every result is sent
        // with postValue.
        val ioScope = CoroutineScope(job + Dispatchers.IO)

        ioScope.launch {
            try {
                // fetch is expected to throw the DataResult exceptions mapped in the catch below;
                // on success only the inner data field of the response is posted.
                val data = transactionApiService.lookupIntegratorTransactions(
                    receiptNumber = receiptNumber
                ).fetch()
                lookupIntegratorTransactions.postValue(
                    DataResult(
                        StatusResult.Success(),
                        data.data
                    )
                )

            } catch (e: Exception) {
                // Mapping shared by the backend calls: a ServerException keeps its code and error,
                // a NetworkException is given ApiConstants.NETWORK_EXCEPTION_CODE, and any other
                // exception becomes UnknownError with its toString text.
                val dataResult = when (e) {
                    is DataResult.ServerException -> {
                        DataResult<TransactionsLookupResult>(
                            StatusResult.ServerError(e.code, e.error),
                            null
                        )
                    }
                    is DataResult.NetworkException -> {
                        DataResult<TransactionsLookupResult>(
                            StatusResult.ServerError(ApiConstants.NETWORK_EXCEPTION_CODE, e.error),
                            null
                        )
                    }
                    else -> {
                        DataResult<TransactionsLookupResult>(
                            StatusResult.UnknownError(e.toString()),
                            null
                        )
                    }
                }
                lookupIntegratorTransactions.postValue(dataResult)
            }

            // Runs after both the success and the error path, marking the scope's Job complete so
            // it finishes once this coroutine returns.
            job.complete()
        }

        return lookupIntegratorTransactions
    }
    // endregion

    // region Core API Send Receipt

    override fun sendReceipt(requestParams: SendReceiptRequest): LiveData<DataResult<SendReceiptResponse>> {
        Timber.tag(TAG()).i("Sending receipt for [${requestParams}.paymentParams.clientTransactionId]")
        // A new LiveData is made per call; unlike the other backend calls, both success and
        // failure post a SendReceiptResponse as data.
        val sendReceipt = MutableLiveData<DataResult<SendReceiptResponse>>()

        val job = Job()
        val ioScope = CoroutineScope(job + Dispatchers.IO)

        ioScope.launch {
            try {
                // The request body and the transaction id for the call both come from
                // requestParams.
                val data = transactionApiService.sendReceipt(
                    request = requestParams,
                    transactionId = requestParams.transactionId
                ).fetch()

                // On success receiptSent is true and the message is the one in the server's reply.
                val sendReceiptResponse = SendReceiptResponse(
                    data = SendReceiptResponse.ReceiptSentData(
                        receiptSent = true,
                        message = data.message
                    )
                )

                sendReceipt.postValue(
                    DataResult(
                        StatusResult.Success(),
                        sendReceiptResponse
                    )
                )

            } catch (e: Exception) {
                // The server and network exceptions give their error field; any other exception
                // gives its message, which may be null.
                val errorMessage = if (e is DataResult.ServerException) {
                    e.error
                } else if (e is DataResult.NetworkException) {
                    e.error
                } else {
                    e.message
                }

                // On failure receiptSent is false, so observers can read the outcome from the data
                // as well as from the status.
                val sendReceiptResponse = SendReceiptResponse(
                    data = SendReceiptResponse.ReceiptSentData(
                        receiptSent = false,
                        message = errorMessage
                    )
                )

                val dataResult = when (e) {
                    is DataResult.ServerException -> {
                        DataResult<SendReceiptResponse>(
                            StatusResult.ServerError(e.code, e.error),
                            sendReceiptResponse
                        )
                    }
                    is DataResult.NetworkException -> {
                        DataResult<SendReceiptResponse>(
                            StatusResult.ServerError(ApiConstants.NETWORK_EXCEPTION_CODE, e.error),
                            sendReceiptResponse
                        )
                    }
                    else -> {
                        DataResult<SendReceiptResponse>(
                            StatusResult.UnknownError(e.toString()),
                            sendReceiptResponse
                        )
                    }
                }
                sendReceipt.postValue(dataResult)
            }

            job.complete()
        }

        return sendReceipt
    }
    // endregion
    // region Core API Fetch Receipt

    override fun fetchReceipt(transactionId: String): LiveData<DataResult<CoreTransactionLookupResult>> {
        Timber.tag(TAG()).i("Looking up integrator transactions with [$transactionId]")
        val receiptLookup = MutableLiveData<DataResult<CoreTransactionLookupResult>>()

        val job = Job()
        val ioScope = CoroutineScope(job + Dispatchers.IO)

        ioScope.launch {
            try {
                // The caller's transactionId is sent as the uuid argument, and the whole fetched
                // response is posted, not an inner data field.
                val data = transactionApiService.fetchReceipt(
                    uuid = transactionId
                ).fetch()
                receiptLookup.postValue(
                    DataResult(
                        StatusResult.Success(),
                        data
                    )
                )

            } catch (e: Exception) {
                val dataResult = when (e) {
                    is DataResult.ServerException -> {
                        DataResult<CoreTransactionLookupResult>(
                            StatusResult.ServerError(e.code, e.error),
                            null
                        )
                    }
                    is DataResult.NetworkException -> {
                        DataResult<CoreTransactionLookupResult>(
                            StatusResult.ServerError(ApiConstants.NETWORK_EXCEPTION_CODE, e.error),
                            null
                        )
                    }
                    else -> {
                        DataResult<CoreTransactionLookupResult>(
                            StatusResult.UnknownError(e.toString()),
                            null
                        )
                    }
                }
                receiptLookup.postValue(dataResult)
            }

            job.complete()
        }

        return receiptLookup
    }
    // endregion
    // region Core API Fetch HTML Receipt

    override fun fetchHtmlReceipt(transactionId: String): LiveData<DataResult<HtmlReceiptResponse>> {
        Timber.tag(TAG()).i("Looking up integrator transactions with [$transactionId]")
        val htmlReceipt = MutableLiveData<DataResult<HtmlReceiptResponse>>()

        val job = Job()
        val ioScope = CoroutineScope(job + Dispatchers.IO)

        ioScope.launch {
            try {
                // Same flow as fetchReceipt but for the HTML form of the receipt; the
                // transactionId is again sent as uuid.
                val data = transactionApiService.fetchReceiptHtml(
                    uuid = transactionId
                ).fetch()
                htmlReceipt.postValue(
                    DataResult(
                        StatusResult.Success(),
                        data
                    )
                )

            } catch (e: Exception) {
                val dataResult = when (e) {
                    is DataResult.ServerException -> {
                        DataResult<HtmlReceiptResponse>(
                            StatusResult.ServerError(e.code, e.error),
                            null
                        )
                    }
                    is DataResult.NetworkException -> {
                        DataResult<HtmlReceiptResponse>(
                            StatusResult.ServerError(ApiConstants.NETWORK_EXCEPTION_CODE, e.error),
                            null
                        )
                    }
                    else -> {
                        DataResult<HtmlReceiptResponse>(
                            StatusResult.UnknownError(e.toString()),
                            null
                        )
                    }
                }
                htmlReceipt.postValue(dataResult)
            }

            job.complete()
        }

        return htmlReceipt
    }
    // endregion

    // region Ono SDK remove card from terminal
    override fun removeCard() {
        Timber.tag(TAG()).i("${TransactionRepositoryImpl.ONO_SDK_TAG} removeCard")
        // postValue is used here, unlike the setValue callbacks further down, so this callback may
        // come from any thread; the transaction data is kept and only the status changes.
        currentTransaction.postValue(
            DataResult(
                StatusResult.RemoveCard(),
                currentTransaction.value?.data
            )
        )
    }
    // endregion

    // region Ono SDK card removed from terminal
    override fun cardRemoved() {
        Timber.tag(TAG()).i("${TransactionRepositoryImpl.ONO_SDK_TAG} cardRemoved")
        // Same pattern as removeCard: the status becomes CardRemoved and the last delivered
        // transaction data is kept.
        currentTransaction.postValue(
            DataResult(
                StatusResult.CardRemoved(),
                currentTransaction.value?.data
            )
        )
    }
    // endregion

    // region Ono SDK handle start transaction failure
    override fun startTransactionFailed(errorDetails: ErrorDetails) {
        Timber.tag(TAG()).i("${TransactionRepositoryImpl.ONO_SDK_TAG} startTransactionFailed: [${errorDetails.userDescription}]")
        // The SDK passes no Transaction here, so the last known one is reused; the status carries
        // only the error's user description.
        val transaction = currentTransaction.value?.data
        currentTransaction.postValue(
            DataResult(
                StatusResult.TransactionStartFailed(errorDetails.userDescription),
                transaction
            )
        )
    }
    // endregion

    // region Ono SDK handle transaction completed. Transaction could have been successful or it could be an error
    override fun transactionCompleted(transaction: Transaction) {
        Timber.tag(TAG()).i("${TransactionRepositoryImpl.ONO_SDK_TAG} transactionCompleted: [${transaction.clientTransactionId}]")

        val transactionError = transaction.transactionError
        // Completion covers both outcomes: a non-null transactionError gives TransactionErrorState
        // with its description and the error itself, and only its absence gives
        // TransactionCompleted.
        val state = if (transactionError != null) {
            StatusResult.TransactionErrorState(transactionError.errorDetails.userDescription, transactionError)
        } else {
            StatusResult.TransactionCompleted()
        }

        // This callback and the ones after it use setValue, which LiveData allows only on the main
        // thread, so the SDK must deliver them there.
        currentTransaction.value = DataResult(state, transaction)
    }
    // endregion


    // region Ono SDK handle transaction selection of EMV applications
    override fun transactionRequiresEMVSelection(
        transaction: Transaction?,
        emvApplicationsList: List<String>?
    ) {
        Timber.tag(TAG()).i("${TransactionRepositoryImpl.ONO_SDK_TAG} transactionRequiresEMVSelection: [${transaction?.clientTransactionId}]")
        // A null transaction sends no update; the application list, null or not, is passed on
        // inside the status.
        transaction?.let {
            currentTransaction.value =
                DataResult(
                    StatusResult.TransactionEMVSelection(emvApplicationsList),
                    transaction
                )
        }
    }
    // endregion

    // region Ono SDK handle transaction requires signature
    override fun transactionRequiresSignature(transaction: Transaction) {
        Timber.tag(TAG()).i("${TransactionRepositoryImpl.ONO_SDK_TAG} transactionRequiresSignature: [${transaction.clientTransactionId}]")
        currentTransaction.value =
            DataResult(StatusResult.TransactionRequiresSignature(), transaction)
    }
    // endregion

    // region Ono SDK handle transactions updates
    override fun transactionUpdated(transaction: Transaction?) {
        Timber.tag(TAG()).i("${TransactionRepositoryImpl.ONO_SDK_TAG} transactionUpdated> [${transaction?.clientTransactionId}] with [${transaction?.state?.name}]")
        // A null transaction is ignored, so observers keep the previous value.
        transaction?.let {
            currentTransaction.value =
                DataResult(StatusResult.TransactionUpdated(), transaction)
        }
    }
    // endregion

    // region Ono SDK handle transactions leading to user need to retry auth
    override fun transactionWaitingForRetryOrReject(transaction: Transaction, message: String) {
        Timber.tag(TAG()).i("Showing retry auth or quit")
        // The status carries the transaction so the UI can later call retryTransactionAuth or
        // voidRejectTransaction with its clientTransactionId.
        currentTransaction.value =
            DataResult(StatusResult.TransactionRequiresUserToRetryOrQuit(), transaction)
    }
    // endregion

    // region Ono SDK handle transaction will be reversed
    override fun transactionWillReverseOrRefundedPrompt(message: String) {
        Timber.tag(TAG()).i("Showing transaction reversed or refunded prompt")
        // No transaction is passed here, unlike the other updates that carry the current one
        // forward.
        currentTransaction.value =
            DataResult(StatusResult.TransactionShowAssurancePrompt())
    }
    // endregion

    // region Ono SDK user prompt Retry Auth
    override fun retryTransactionAuth(clientTransactionId: String) {
        // The status is set to retrying before the SDK is called, so any update the SDK sends
        // during the retry replaces it, not the other way round.
        val transaction = currentTransaction.value?.data
        currentTransaction.value =
            DataResult(StatusResult.TransactionRetryingAuth(), transaction)
        OnoSDK.retryTransactionAuth(clientTransactionId)
    }
    // endregion

    // region Ono SDK void the rejected transaction
    override fun voidRejectTransaction(clientTransactionId: String) {
        // Only forwards the void to the SDK; currentTransaction is not changed here.
        OnoSDK.voidTransaction(clientTransactionId)
    }
    // endregion

    // region Ono SDK Handle cancel transaction failed
    override fun transactionCancelFailed() {
        Timber.tag(TAG()).i("transactionCancelFailed")
        // The last known transaction stays in the data, so the UI can keep showing it next to the
        // failed-cancel status.
        currentTransaction.value =
            DataResult(
                StatusResult.UnableToCancelTransaction(),
                currentTransaction.value?.data
            )
    }
    // endregion
    // region Companion Object
    companion object {
        /**
         * Prefix added to the log lines of the SDK callbacks so they can be told apart from calls
         * the UI makes.
         */
        const val ONO_SDK_TAG: String = "OnoSDK>"
    }
    // endregion
}
