/*
 * Prints a receipt in two stages. It first looks up the transaction by its client transaction id,
 * and once the lookup succeeds it starts printing with the fetched receipt info and forwards the
 * print LiveData into result. The lookup is watched with observeForever, so its observer is kept
 * in a field and removed at the start of each execute and in clearObservers. A server error from
 * the lookup becomes a printing error instead of a print.
 */
package com.melvavik.shared.domain.printing

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.melvavik.ono.common.localisation.Localise
import com.melvavik.ono.common.modules.print.enums.OnoPrintErrorCodes
import com.melvavik.ono.common.modules.print.models.OnoPrintResult
import com.melvavik.shared.data.PrintingRepository
import com.melvavik.shared.data.TransactionRepository
import com.melvavik.shared.data.api.transaction.CoreTransactionLookupResult
import com.melvavik.shared.data.api.transaction.copyWithDefaultValues
import com.melvavik.shared.data.params.PrintParams
import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.data.result.StatusResult
import com.melvavik.shared.data.result.failed
import com.melvavik.shared.data.result.isLoading
import com.melvavik.shared.data.result.succeeded
import com.melvavik.shared.domain.common.MediatorUseCase

open class StartPrintWithLookupUseCase(private val repository: PrintingRepository, private val transactionRepository: TransactionRepository) : MediatorUseCase<PrintParams, OnoPrintResult>() {
    lateinit var dataResult: LiveData<DataResult<OnoPrintResult>>
    lateinit var lookupTransactionResult: LiveData<DataResult<CoreTransactionLookupResult>>
    /**
     * This is kept so the forever observer can be removed, because observeForever has no lifecycle
     * to remove it.
     */
    private var lookupObserver: Observer<DataResult<CoreTransactionLookupResult>>? = null

    private fun removeLookupObserver() {
        lookupObserver?.let { if (::lookupTransactionResult.isInitialized) lookupTransactionResult.removeObserver(it) }
        lookupObserver = null
    }

    override fun execute(parameters: PrintParams) {
        // Drops the previous call's observer before lookupTransactionResult is replaced, since
        // after that it could no longer be reached.
        removeLookupObserver()
        lookupTransactionResult = transactionRepository.fetchReceipt(parameters.clientTransactionId)

        val observer = Observer<DataResult<CoreTransactionLookupResult>> {
            if (it != null && it.result != null) {
                if (it.result is StatusResult.Success)  {

                    // Throws if the lookup returned no receipt info or the params lack
                    // merchantInfo. The duplicate flag is passed by name.
                    dataResult = repository.startPrint(parameters.printRequestId,
                        parameters.clientTransactionId,
                        it.data?.data?.receiptInfo?.copyWithDefaultValues()!!, //fetch the ReceiptInfo from other Repository and Params
                        parameters.merchantInfo!!,
                        parameters.transactionType,
                        parameters.receiptType,
                        parameters.signature,
                        parameters.metadata,
                        duplicate = parameters.duplicate)

                    if (!dataResult.hasActiveObservers()) {
                        // Only success, loading and failure values reach result; any other state
                        // is dropped.
                        result.addSource(dataResult) {
                            if (it?.succeeded == true) result.value = it
                            if (it?.isLoading == true) result.value = it
                            if (it?.failed == true) result.value = it
                        }
                    }

                } else if(it.result is StatusResult.ServerError) {
                    // A server error is reported as a not-found data fault, and other lookup
                    // statuses, such as loading, emit nothing.
                    result.value = DataResult(
                        StatusResult.PrintingError(Localise.string("printErrors_transaction_not_found", "Transaction not found")),
                        OnoPrintResult.Error(
                            OnoPrintErrorCodes.DATA_FAULT, Localise.string("printErrors_transaction_not_found", "Transaction not found"))
                    )
                }
            }
        }
        lookupObserver = observer
        lookupTransactionResult.observeForever(observer)
    }

    override fun clearObservers() {
        removeLookupObserver()
        // Detaches the print source and resets result to an empty DataResult; this is skipped when
        // no print was ever started.
        if (::dataResult.isInitialized) {
            result.removeSource(dataResult)
            result.value = DataResult()
        }
    }
}
