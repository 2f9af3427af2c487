/*
 * Each call replaces the repository source feeding result: the previous source is removed first,
 * so only the latest receipt request reaches observers. clearObservers removes that source and
 * resets result to an empty DataResult. Before the first execute it does nothing.
 */
package com.melvavik.shared.domain.transaction

import androidx.lifecycle.LiveData

import com.melvavik.shared.data.TransactionRepository
import com.melvavik.shared.data.api.receipt.SendReceiptRequest
import com.melvavik.shared.data.api.transaction.SendReceiptResponse
import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.domain.common.MediatorUseCase

class SendReceiptUseCase(private val repository: TransactionRepository) :
    MediatorUseCase<SendReceiptRequest, SendReceiptResponse>() {

    private lateinit var dataResult: LiveData<DataResult<SendReceiptResponse>>

    override fun execute(parameters: SendReceiptRequest) {
        if (::dataResult.isInitialized) {
            result.removeSource(dataResult)
        }
        dataResult = repository.sendReceipt(parameters)
        result.addSource(dataResult) {
            it?.let {
                // Emissions whose result is null are dropped, so observers of result only see
                // responses that carry one.
                if (it.result != null) {
                    result.value = it
                }
            }
        }
    }

    override fun clearObservers() {
        if (::dataResult.isInitialized) {
            dataResult.let { result.removeSource(it) }
            result.value = DataResult()
        }
    }
}
