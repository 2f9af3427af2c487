/*
 * Drives the refund screen: refundTransaction builds refund parameters from the SDK's global
 * transaction id and refund amount, optionally stores the email, runs the refund use case on the
 * IO dispatcher and publishes LOADING, SUCCESS or ERROR states through the refunded LiveData.
 * handleRefundResult turns a DataResult into those states, mapping API error messages to refund
 * error types. A separate path loads the stored email into savedRefundEmail. Both streams are
 * written with postValue, so values set from background threads reach observers on the main
 * thread.
 */
package com.melvavik.payments.sdk.presentation.refund

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.presentation.ViewState
import com.melvavik.payments.sdk.presentation.ViewState.Status.ERROR
import com.melvavik.payments.sdk.presentation.ViewState.Status.LOADING
import com.melvavik.payments.sdk.presentation.ViewState.Status.SUCCESS
import com.melvavik.payments.sdk.presentation.common.BaseViewModel
import com.melvavik.payments.sdk.screens.error.data.ErrorBinding
import com.melvavik.payments.sdk.screens.error.data.ErrorType
import com.melvavik.payments.sdk.screens.error.data.RefundErrorType
import com.melvavik.shared.data.api.refund.RefundAuthRequest
import com.melvavik.shared.data.api.refund.RefundInfo
import com.melvavik.shared.data.params.RefundParams
import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.data.result.StatusResult
import com.melvavik.shared.data.result.failed
import com.melvavik.shared.data.result.succeeded
import com.melvavik.shared.domain.refund.GetRefundEmailUseCase
import com.melvavik.shared.domain.refund.RefundTransactionUseCase
import com.melvavik.shared.domain.refund.SaveRefundEmailUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class RefundViewModel(
    private val refundTransactionUseCase: RefundTransactionUseCase,
    private val saveRefundEmailUseCase: SaveRefundEmailUseCase,
    private val getRefundEmailUseCase: GetRefundEmailUseCase,
) : BaseViewModel(), LifecycleObserver {

    private val refunded = MutableLiveData<ViewState<RefundInfo>>()
    fun refunded(): LiveData<ViewState<RefundInfo>> = refunded

    private val savedRefundEmail = MutableLiveData<ViewState<String>>()
    fun savedRefundEmail(): LiveData<ViewState<String>> = savedRefundEmail

    fun refundTransaction(
        email: String,
        password: String,
        shouldRemember: Boolean,
    ) {
        viewModelScope.launch {
            // LOADING is posted before any work, so observers can show progress even if the later
            // steps fail at once.
            refunded.postValue(ViewState(LOADING))
            try {
                withContext(Dispatchers.IO) {
                    // Parameters exist only when YocoSDK.clientTransactionId is non-null; the
                    // amount is passed as read and may itself be null.
                    val refundParams = YocoSDK.clientTransactionId?.let { transactionID ->
                        RefundParams(
                            transactionID,
                            RefundAuthRequest(
                                email,
                                password,
                                YocoSDK.refundParams?.amountInCents
                            )
                        )
                    }
                    // With a null transaction id this block is skipped and the elvis branch posts
                    // a FAILED refund error instead.
                    refundParams?.let { params ->
                        if (shouldRemember) saveRefundEmail(email) else saveRefundEmail("")
                        val refundResult = refundTransactionUseCase.executeNow(params)
                        handleRefundResult(refundResult)
                    } ?: refunded.postValue(
                        ViewState(
                            ERROR,
                            error = ErrorBinding().apply {
                                type = ErrorType.RefundError(RefundErrorType.FAILED)
                                error = "There was a problem performing the refund request"
                            }
                        )
                    )
                }
            } catch (error: Exception) {
                // Any exception thrown inside the IO block, including one from handleRefundResult,
                // ends here and is posted as a FAILED refund error carrying the exception message.
                refunded.postValue(
                    ViewState(
                        ERROR,
                        error = ErrorBinding().apply {
                            type = ErrorType.RefundError(RefundErrorType.FAILED)
                            this.error = error.message
                        }
                    )
                )
            }

        }
    }

    internal fun handleRefundResult(refundResult: DataResult<RefundInfo>) {
        // Checks run in order: succeeded first, then failed, and anything else falls through to
        // the final branch.
        if (refundResult.succeeded) refunded.postValue(ViewState(SUCCESS, refundResult.data))
        else if (refundResult.failed)
            refunded.postValue(
                ViewState(
                    ERROR,
                    error = ErrorBinding().apply {
                        // A failed result is read as StatusResult.ApiError, and its message is
                        // used both to pick the error type and as the displayed text.
                        type = mapRefundError((refundResult.result as StatusResult.ApiError).error)
                        error = (refundResult.result as StatusResult.ApiError).error
                    }
                )
            )
        else refunded.postValue(ViewState(LOADING, refunded.value?.data))
    }

    private fun mapRefundError(error: String?): ErrorType {
        // Matching is on exact message text: the "already refunded" message maps to CONNECTION,
        // and any other message, including null, maps to FAILED.
        return when (error) {
            "Invalid email address or password, could not perform refund" -> ErrorType.RefundError(RefundErrorType.FAILED)
            "This transaction has already been refunded" -> ErrorType.RefundError(RefundErrorType.CONNECTION)
            else -> ErrorType.RefundError(RefundErrorType.FAILED)
        }
    }

    internal fun saveRefundEmail(email: String) {
        viewModelScope.launch {
            saveRefundEmailUseCase.executeNow(email)
        }
    }

    fun getSavedRefundEmail() {
        viewModelScope.launch {
            // The result's data is posted as SUCCESS without checking whether the use case
            // succeeded, so a null email may be posted.
            val savedEmail = getRefundEmailUseCase.executeNow(Unit)
            savedRefundEmail.postValue(
                ViewState(
                    SUCCESS,
                    savedEmail.data
                )
            )
        }
    }

    fun hasSupportedReceiptTypes(): Boolean {
        val receiptDelegate = YocoSDK.refundParams?.receiptDelegate
        // The elvis binds tighter than the comparison, so this reads as (size ?: 0) > 0; with no
        // delegate, 0 > 0 gives false.
        return receiptDelegate?.supportedReceiptTypes()?.size ?: 0 > 0
    }
}
