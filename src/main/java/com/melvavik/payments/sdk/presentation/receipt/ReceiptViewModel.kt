/*
 * Sends a receipt through a use case and reports progress as view state carrying one reused
 * receipt binding. sendReceipt records the type and destination in the binding, publishes LOADING
 * and starts the request. Results from the use case's observable arrive through the mediator
 * source attached at construction and become SUCCESS or ERROR. On destroy the source is detached
 * and the use case's observers are cleared.
 */
package com.melvavik.payments.sdk.presentation.receipt

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.viewModelScope

import com.melvavik.payments.sdk.presentation.ViewState
import com.melvavik.payments.sdk.presentation.binding.transaction.ReceiptBinding
import com.melvavik.payments.sdk.presentation.common.BaseViewModel
import com.melvavik.payments.sdk.screens.error.data.ErrorBinding
import com.melvavik.payments.sdk.screens.error.data.ErrorType
import com.melvavik.payments.sdk.screens.error.data.ReceiptErrorType
import com.melvavik.shared.data.api.receipt.SendReceiptRequest
import com.melvavik.shared.data.api.transaction.SendReceiptResponse
import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.data.result.StatusResult
import com.melvavik.shared.domain.transaction.SendReceiptUseCase
import com.melvavik.shared.extensions.TAG

import kotlinx.coroutines.launch

import timber.log.Timber

class ReceiptViewModel(
    private val sendReceiptUseCase: SendReceiptUseCase
) : BaseViewModel(), LifecycleObserver {

    private val sendReceiptResult = sendReceiptUseCase.observeResult()
    val receiptResult = MediatorLiveData<ViewState<ReceiptBinding>>()
    /**
     * One binding instance is mutated and republished by every call. A later send therefore
     * overwrites the destination, type and success flag of the earlier one.
     */
    private var receiptBinding = ReceiptBinding()

    init {
        receiptResult.addSource(sendReceiptResult) {
            handleSendReceiptResult(it)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    internal fun clearObservers() {
        receiptResult.removeSource(sendReceiptResult)
        sendReceiptUseCase.clearObservers()
    }

    fun sendReceipt(
        type: String,
        destination: String,
        transactionId: String,
        paymentResultMap: Map<String, Any>
    ) {
        // viewModelScope runs on the main thread, which setting value directly requires.
        viewModelScope.launch {
            receiptResult.value = ViewState(
                ViewState.Status.LOADING,
                receiptBinding.apply {
                    this.destination = destination
                    this.type = type
                }
            )
            sendReceiptUseCase.execute(
                SendReceiptRequest(
                    type,
                    destination,
                    transactionId,
                    paymentResultMap
                )
            )
        }
    }

    protected fun handleSendReceiptResult(dataResult: DataResult<SendReceiptResponse>) {
        Timber.tag(TAG()).d("handleSendReceiptResult ${dataResult.result?.javaClass?.simpleName}")
        // Only success and the two error results change the state. Any other StatusResult, or a
        // null result, falls to the empty branch and leaves the previous state in place.
        when (dataResult.result) {
            is StatusResult.Success -> {
                // With no response data the state carries a null binding instead of the shared
                // one, so success is not recorded on it.
                receiptResult.value = ViewState(
                    ViewState.Status.SUCCESS,
                    if (dataResult.data != null) receiptBinding.apply { success = true } else null)
            }
            is StatusResult.UnknownError,
            is StatusResult.ServerError -> {
                receiptResult.value = ViewState(ViewState.Status.ERROR,
                    if (dataResult.data != null) receiptBinding.apply { success = false } else null,
                    ErrorBinding().apply {
                        type = ErrorType.ReceiptError(ReceiptErrorType.FAILED)
                        // The error text comes from the response's message, so it is null when no
                        // response data was returned.
                        error = dataResult.data?.message
                    }
                )
            }
            else -> {}
        }
    }

    fun isReceiptEnabled(): Boolean {
        return true
    }
}
