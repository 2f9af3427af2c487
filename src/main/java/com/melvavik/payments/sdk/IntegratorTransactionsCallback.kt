/*
 * Turns a transactions-lookup result for one receipt number into a single-path completion call
 * carrying a result code, a list of payment results or an error message. Each invocation calls
 * clearObservers on the use case before anything is reported. Only a Success status with a
 * non-empty transaction list yields SUCCESSFUL. Every other path reports a failure code with a
 * message naming the receipt number.
 */
package com.melvavik.payments.sdk

import com.melvavik.payments.sdk.data.result.PaymentResult
import com.melvavik.payments.sdk.data.result.PaymentResultInfo.ResultCode
import com.melvavik.payments.sdk.presentation.binding.transaction.TransactionConverter
import com.melvavik.shared.data.api.transaction.TransactionsLookupResult
import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.data.result.StatusResult
import com.melvavik.shared.domain.transaction.LookupIntegratorTransactionsUseCase
import timber.log.Timber

/**
 * Callback to be fired when receipt number lookup operation is finished
 */
internal class IntegratorTransactionsCallback(
    private val useCase: LookupIntegratorTransactionsUseCase,
    private val completionHandler: (errorCode: Int?, paymentResults: List<PaymentResult>?, errorMessage: String?) -> Unit,
    private val receiptNumber: String
) : (DataResult<TransactionsLookupResult>) -> Unit {

    override fun invoke(result: DataResult<TransactionsLookupResult>) {
        val status = result.result
        val transactionsResult = result.data
        Timber.tag("YocoSDK> 2.4.4>").d("Transaction lookup result received: [$status]")
        // Observers are cleared before the status is inspected, so this happens on success and
        // failure alike.
        useCase.clearObservers()
        if (status is StatusResult.Success) {
            // A null data object or a null transactions list falls through to the elvis branch as
            // LOOKUP_FAILED; the let block returns Unit, so that branch never runs after a list
            // was handled.
            transactionsResult?.transactions?.let { transactionResults ->
                if (transactionResults.isNotEmpty()) {
                    try {
                        // TransactionDescriber renders each entry as "uuid -> state", and
                        // joinToString separates entries with commas.
                        Timber.tag("YocoSDK> 2.4.4>").d("Lookup transactions result: [${transactionResults.joinToString(transform = TransactionDescriber)} ]")
                        val paymentResults = TransactionConverter.paymentResultFromTransactionLookupData(transactionResults)
                        completionHandler(ResultCode.SUCCESSFUL, paymentResults, null)
                    } catch (e: Exception) {
                        // Any exception from the logging or the conversion is reported as
                        // LOOKUP_FAILED, with the exception text appended to the message.
                        completionHandler(
                            ResultCode.ERROR_TRANSACTION_LOOKUP_FAILED,
                            null,
                            "Transaction lookup by receiptNumber ${receiptNumber} failure. Error ${e}"
                        )
                    }
                } else {
                    // An empty list is kept apart from a missing one: it reports
                    // TRANSACTION_NOT_FOUND rather than LOOKUP_FAILED.
                    completionHandler(
                        ResultCode.ERROR_TRANSACTION_NOT_FOUND,
                        null,
                        "Transaction lookup by receiptNumber ${receiptNumber} failure"
                    )
                }
            } ?: completionHandler(
                ResultCode.ERROR_TRANSACTION_LOOKUP_FAILED,
                null,
                "Transaction lookup by receiptNumber ${receiptNumber} failure"
            )
        } else {
            // Any non-Success status reports LOOKUP_FAILED, whatever the data holds.
            completionHandler(
                ResultCode.ERROR_TRANSACTION_LOOKUP_FAILED,
                null,
                "Transaction lookup by receiptNumber ${receiptNumber} failure")
        }
    }
}
