/*
 * Handles the result of a last-transaction lookup that reaches it through a MediatorLiveData. For
 * the three terminal statuses (completed, error, not found), it detaches the lookup source from
 * the mediator, clears the use case's observers and calls the completion handler. Any other status
 * is ignored, and the source stays attached. When a payment result can be mapped, its fields are
 * copied into YocoSDK's static state after the handler has been called.
 */
package com.melvavik.payments.sdk

import androidx.lifecycle.MediatorLiveData
import com.melvavik.ono.common.modules.transaction.ChargeResult
import com.melvavik.ono.common.modules.transaction.models.OnoTransactionLookupResult
import com.melvavik.payments.sdk.data.result.PaymentResult
import com.melvavik.payments.sdk.data.result.PaymentResultInfo.ResultCode
import com.melvavik.payments.sdk.presentation.binding.transaction.TransactionConverter
import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.data.result.StatusResult
import timber.log.Timber

/**
 * Callback to be fired when the last transaction lookup is finished
 */
internal class PaymentResultCallback(
    private val paymentSourceResult: MediatorLiveData<Map<ChargeResult, PaymentResult>>,
    private val lastTransactionResult: MediatorLiveData<DataResult<OnoTransactionLookupResult>>,
    private val completionHandler: (errorCode: Int?, paymentResult: PaymentResult?, errorMessage: String?) -> Unit
) : (DataResult<OnoTransactionLookupResult>) -> Unit {

    override fun invoke(result: DataResult<OnoTransactionLookupResult>) {
        val status = result.result
        val transactionResult = result.data
        Timber.tag("YocoSDK> 2.4.4>").d("Last transaction result received: [$status]")
        // Non-terminal statuses fall into the empty else branch and leave the source attached, so
        // a later emission can still arrive here.
        when (status) {
            is StatusResult.LastTransactionCompleted -> {
                // Removing the source stops the mediator from forwarding further lookup emissions.
                paymentSourceResult.removeSource(lastTransactionResult)
                YocoSDK.koinService.lookupLastTransactionUseCase.clearObservers()
                if (transactionResult != null) {
                    try {
                        Timber.tag("YocoSDK> 2.4.4>").d("Last transaction result: [${transactionResult.clientTransactionId} -> ${transactionResult.chargeResult.name}]")
                        // Conversion may return null; the handler then gets SUCCESSFUL with a null
                        // result, and the shared state is left unchanged.
                        val paymentResult = TransactionConverter.paymentResultFromTransactionLookupData(result.data)
                        // The handler runs before the shared fields are updated, so code inside it
                        // still reads the earlier values from YocoSDK.
                        completionHandler(ResultCode.SUCCESSFUL, paymentResult, null)
                        paymentResult?.let { mappedPaymentResult ->
                            YocoSDK.currency = mappedPaymentResult.currency
                            YocoSDK.paymentType = mappedPaymentResult.paymentType
                            YocoSDK.amountInCents = mappedPaymentResult.amountInCents
                            // tipInCents is widened to Long to match the shared field.
                            YocoSDK.tipInCents = mappedPaymentResult.tipInCents.toLong()
                            YocoSDK.transactionId = mappedPaymentResult.transactionId
                            YocoSDK.userInfo = mappedPaymentResult.userInfo
                            YocoSDK.receiptInfo = mappedPaymentResult.receiptInfo
                            YocoSDK.clientTransactionId = mappedPaymentResult.clientTransactionId
                        }
                    } catch (e: Exception) {
                        // The message uses whatever YocoSDK.transactionId currently holds, not the
                        // id carried in this result.
                        completionHandler(ResultCode.ERROR_TRANSACTION_LOOKUP_FAILED, null, "Transaction ${YocoSDK.transactionId} lookup failure")
                    }
                } else {
                    completionHandler(ResultCode.ERROR_TRANSACTION_LOOKUP_FAILED, null, "Transaction ${YocoSDK.transactionId} lookup failure")
                }
            }
            is StatusResult.LastTransactionError -> {
                paymentSourceResult.removeSource(lastTransactionResult)
                YocoSDK.koinService.lookupLastTransactionUseCase.clearObservers()
                if (transactionResult != null) {
                    // This converted value feeds only the shared state; the handler receives a
                    // separate conversion of the same data.
                    val paymentResult = TransactionConverter.paymentResultFromTransactionLookupData(result.data)
                    // The code stays LOOKUP_FAILED even when a payment result is available, and
                    // the message comes from the lookup's own errorDetails, which may be null.
                    completionHandler(
                        ResultCode.ERROR_TRANSACTION_LOOKUP_FAILED,
                        TransactionConverter.paymentResultFromTransactionLookupData(result.data),
                        transactionResult.errorDetails?.userDescription
                    )
                    paymentResult?.let { mappedPaymentResult ->
                        YocoSDK.currency = mappedPaymentResult.currency
                        YocoSDK.paymentType = mappedPaymentResult.paymentType
                        YocoSDK.amountInCents = mappedPaymentResult.amountInCents
                        YocoSDK.tipInCents = mappedPaymentResult.tipInCents.toLong()
                        YocoSDK.transactionId = mappedPaymentResult.transactionId
                        YocoSDK.userInfo = mappedPaymentResult.userInfo
                        YocoSDK.receiptInfo = mappedPaymentResult.receiptInfo
                        YocoSDK.clientTransactionId = mappedPaymentResult.clientTransactionId
                    }
                } else {
                    // Without data, the message falls back to the error carried on the status
                    // itself, which may also be null.
                    completionHandler(ResultCode.ERROR_TRANSACTION_LOOKUP_FAILED, null, status.transactionError?.userDescription)
                }
            }
            is StatusResult.LastTransactionNotFound -> {
                paymentSourceResult.removeSource(lastTransactionResult)
                YocoSDK.koinService.lookupLastTransactionUseCase.clearObservers()
                // The not-found branch never touches the shared state and passes no payment
                // result.
                completionHandler(ResultCode.ERROR_TRANSACTION_NOT_FOUND, null, status.transactionError?.userDescription)
            }
            else -> {}
        }
    }
}
