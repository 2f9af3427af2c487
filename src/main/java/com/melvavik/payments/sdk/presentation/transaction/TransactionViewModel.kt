/*
 * Drives a payment screen by feeding use-case results into a single `transaction` LiveData and
 * forwarding user actions to use cases inside `viewModelScope`. The shared state is the global
 * `YocoSDK` fields: `paymentType`, `paymentResult`, `clientTransactionId`, amount, currency and
 * tipping settings. Most calls do nothing unless the payment type is CARD. As a
 * `LifecycleObserver`, it starts the transaction listener and fetches the current transaction on
 * ON_CREATE, and detaches sources and use-case observers on ON_DESTROY. `init` decides once which
 * result stream feeds `transaction`.
 */
package com.melvavik.payments.sdk.presentation.transaction

import android.app.Activity
import android.graphics.Bitmap
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.viewModelScope
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.models.OnoTransactionLookupResult
import com.melvavik.ono.common.modules.transaction.models.Transaction
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.data.enums.PaymentType
import com.melvavik.payments.sdk.data.params.TippingConfig
import com.melvavik.payments.sdk.extensions.toBase64
import com.melvavik.payments.sdk.presentation.ViewState
import com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding
import com.melvavik.payments.sdk.presentation.binding.transaction.TransactionBinding
import com.melvavik.payments.sdk.presentation.common.BaseViewModel
import com.melvavik.shared.data.params.PaymentParams
import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.domain.core.RefreshStateUseCase
import com.melvavik.shared.domain.transaction.CancelTransactionUseCase
import com.melvavik.shared.domain.transaction.GetEMVApplicationListUseCase
import com.melvavik.shared.domain.transaction.GetTransactionUseCase
import com.melvavik.shared.domain.transaction.LookupIntegratorTransactionsUseCase
import com.melvavik.shared.domain.transaction.LookupLastTransactionUseCase
import com.melvavik.shared.domain.transaction.QuitRetryingAuthUseCase
import com.melvavik.shared.domain.transaction.RetryAuthUseCase
import com.melvavik.shared.domain.transaction.SelectEMVApplicationUseCase
import com.melvavik.shared.domain.transaction.StartTransactionListenerUseCase
import com.melvavik.shared.domain.transaction.StartTransactionUseCase
import com.melvavik.shared.domain.transaction.StopTransactionListenerUseCase
import com.melvavik.shared.domain.transaction.SubmitSignatureUseCase
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TransactionViewModel(
    private val startTransactionListenerUseCase: StartTransactionListenerUseCase,
    private val stopTransactionListenerUseCase: StopTransactionListenerUseCase,
    private val getTransactionUseCase: GetTransactionUseCase,
    internal val startTransactionUseCase: StartTransactionUseCase,
    private val cancelTransactionUseCase: CancelTransactionUseCase,
    private val getEMVApplicationListUseCase: GetEMVApplicationListUseCase,
    private val selectEMVApplicationUseCase: SelectEMVApplicationUseCase,
    private val submitSignatureUseCase: SubmitSignatureUseCase,
    private val refreshStatesUseCase: RefreshStateUseCase,
    private val lookupLastTransactionUseCase: LookupLastTransactionUseCase,
    internal val lookupIntegratorTransactionsUseCase: LookupIntegratorTransactionsUseCase,
    private val retryAuthUseCase: RetryAuthUseCase,
    private val quitRetryingAuthUseCase: QuitRetryingAuthUseCase,
) : BaseViewModel(), LifecycleObserver {

    /**
     * The LiveData comes from the use case, so whatever `getTransactionUseCase.execute` produces
     * lands here. It is kept as a field so `clearObservers` can remove this same instance as a
     * source.
     */
    private val currentTransactionResult: MutableLiveData<DataResult<Transaction>> =
        getTransactionUseCase.observeResult()
    private val lastTransactionResult: MutableLiveData<DataResult<OnoTransactionLookupResult>> =
        lookupLastTransactionUseCase.observeResult()

    /**
     * A getter rather than a stored value, so each read goes through `get_transaction()` again.
     */
    val transaction: LiveData<ViewState<ATransactionBinding>>
        get() = get_transaction()

    /**
     * A null value means the list was never requested; `getEMVApplicationList` relies on this to
     * fetch only once.
     */
    private val emvList = MutableLiveData<ViewState<List<String>>>()
    fun emvList(): LiveData<ViewState<List<String>>> = emvList

    /**
     * Set to true as soon as `startTransaction` is called, before its coroutine runs; nothing in
     * this class sets it back to false.
     */
    var transactionStarted = false

    /**
     * The `notNull` delegate throws `IllegalStateException` if this is read before `setAmount` has
     * run.
     */
    private var amountInCents by Delegates.notNull<Long>()

    fun setAmount(amountInCents: Long) {
        this.amountInCents = amountInCents
    }

    /**
     * Only one source is attached. An existing `paymentResult` takes priority and routes
     * last-transaction lookups. Without one, only CARD payments get the live transaction stream,
     * and other payment types get no source.
     */
    init {
        if (YocoSDK.paymentResult != null) {
            get_transaction().addSource(this.lastTransactionResult) {
                handleLastTransactionResult(it)
            }
        } else if (YocoSDK.paymentType == PaymentType.CARD) {
            // listen for stateChanges
            get_transaction().addSource(this.currentTransactionResult) {
                handleTransactionResult(it)
            }
        }
    }

    /**
     * Runs on ON_CREATE along with `getCurrentTransaction`, but only for CARD payments.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private fun startListeners() {
        viewModelScope.launch {
            if (YocoSDK.paymentType == PaymentType.CARD) {
                startTransactionListenerUseCase.executeNow(Unit)
            }
        }
    }

    /**
     * Removes the current-transaction source whichever source `init` attached. Last-transaction
     * lookup observers are cleared for every payment type, while the get and start observers are
     * cleared only for CARD.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    internal fun clearObservers() {
        get_transaction().removeSource(this.currentTransactionResult)
        lookupLastTransactionUseCase.clearObservers()
        when (YocoSDK.paymentType) {
            PaymentType.CARD -> {
                getTransactionUseCase.clearObservers()
                startTransactionUseCase.clearObservers()
            }
            else -> {
                // Nothing to clear
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private fun getCurrentTransaction() {
        viewModelScope.launch {
            if (YocoSDK.paymentType == PaymentType.CARD) {
                getTransactionUseCase.execute(Unit)
            }
        }
    }

    /**
     * Only detaches observers of the start use case; the transaction itself is not cancelled.
     */
    fun clearTransaction() {
        if (YocoSDK.paymentType == PaymentType.CARD) {
            startTransactionUseCase.clearObservers()
        }
    }

    fun getEMVApplicationList() {
        // Once LOADING has been posted, the value is non-null, so later calls reuse the existing
        // list instead of fetching again.
        if (emvList.value == null) {
            viewModelScope.launch {
                emvList.postValue(ViewState(ViewState.Status.LOADING))
                // SUCCESS is posted with whatever `data` the result carries; no failure status is
                // set here.
                emvList.postValue(ViewState(ViewState.Status.SUCCESS, getEMVApplicationListUseCase.executeNow(Unit).data))
            }
        }
    }

    fun startTransaction(activity: Activity, tippingConfig: TippingConfig? = null) {
        transactionStarted = true
        viewModelScope.launch {
            // If `clientTransactionId` is missing, this throws `IllegalArgumentException` inside
            // the coroutine rather than to the caller.
            requireNotNull(YocoSDK.clientTransactionId) { "No clientTransactionId has been set" }.let {
                if (YocoSDK.paymentType == PaymentType.CARD) {
                    // A null SDK amount becomes 0. The currency is mapped by enum name, so
                    // `valueOf` throws if `OnoCurrency` has no constant with the same name. A
                    // passed `tippingConfig` overrides the SDK default; for example, a null
                    // argument falls back to `YocoSDK.tippingConfig.tippingCfg`.
                    startTransactionUseCase.execute(
                        PaymentParams(
                            clientTransactionId = it,
                            amountInCents = YocoSDK.amountInCents ?: 0,
                            currency = OnoCurrency.valueOf(YocoSDK.currency.name),
                            tippingCfg = tippingConfig?.tippingCfg ?: YocoSDK.tippingConfig.tippingCfg,
                            metadata = YocoSDK.paymentParams?.getMetadata(),
                            activity = activity,
                        )
                    )
                    // Launches a separate coroutine, so the state refresh is not awaited here.
                    refreshState()
                }
            }
        }
    }

    fun refreshState() {
        viewModelScope.launch {
            refreshStatesUseCase.executeNow(Unit)
        }
    }

    fun cancelTransaction() {
        viewModelScope.launch {
            if (YocoSDK.paymentType == PaymentType.CARD) {
                // Passes `false` as the use case's single argument.
                cancelTransactionUseCase.executeNow(false)
            }
        }
    }

    fun selectEMVApplication(index: Int) {
        viewModelScope.launch {
           selectEMVApplicationUseCase.executeNow(index)
        }
    }

    fun submitSignature(signature: Bitmap) {
        viewModelScope.launch {
           // The bitmap is encoded to a Base64 string before it is submitted.
           submitSignatureUseCase.executeNow(signature.toBase64())
        }
    }

    /**
     * Any null along the chain counts as 0, which gives false. For example, a delegate reporting
     * two receipt types gives 2 > 0, which is true.
     */
    fun hasSupportedReceiptTypes() = (YocoSDK.paymentParams?.receiptDelegate?.supportedReceiptTypes()?.size
        ?: 0) > 0

    /**
     * Null when there is no state or data yet, or when the data is a different
     * `ATransactionBinding` type.
     */
    val cardTransaction: TransactionBinding?
        get() = transaction.value?.data as? TransactionBinding

    fun retryTransactionAuth() {
        viewModelScope.launch {
            // Does nothing at all when no `clientTransactionId` is set.
            YocoSDK.clientTransactionId?.let { retryAuthUseCase.executeNow(it) }
        }
    }

    fun quitRetryingAuth() {
        viewModelScope.launch {
            // Like the retry, this silently skips the call when no `clientTransactionId` is set.
            YocoSDK.clientTransactionId?.let { quitRetryingAuthUseCase.executeNow(it) }
        }
    }

    /**
     * Counterpart to `startListeners`, but it is not tied to a lifecycle event; callers must
     * invoke it themselves.
     */
    fun stopListener() {
        viewModelScope.launch {
            if (YocoSDK.paymentType == PaymentType.CARD) {
                stopTransactionListenerUseCase.executeNow(Unit)
            }
        }
    }

    fun getLastTransactionResult() {
        viewModelScope.launch {
            YocoSDK.clientTransactionId?.let {
                // The result reaches `transaction` only when `init` attached
                // `lastTransactionResult`, which happens when `paymentResult` was set.
                lookupLastTransactionUseCase.execute(it)
            }
        }
    }

    fun getIntegratorTransactions(receiptNumber: String) {
        viewModelScope.launch {
            // Runs on the IO dispatcher. Nothing is returned here, so results surface only through
            // the use case's own observers.
            withContext(Dispatchers.IO) {
                lookupIntegratorTransactionsUseCase.execute(receiptNumber)
            }
        }
    }
}
