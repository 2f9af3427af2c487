/*
 * Fetches an HTML receipt for a string parameter and copies each repository update that carries a
 * payload into the mediator result. Each execute call detaches the observer from the previous
 * LiveData before observing the new one forever. Only the latest request feeds result, until
 * clearObservers detaches it.
 */
package com.melvavik.shared.domain.transaction

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import com.melvavik.shared.data.TransactionRepository
import com.melvavik.shared.data.api.transaction.HtmlReceiptResponse
import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.domain.common.MediatorUseCase

open class FetchHtmlReceiptUseCase(private val repository: TransactionRepository) : MediatorUseCase<String, HtmlReceiptResponse>() {

    private var dataResponse: LiveData<DataResult<HtmlReceiptResponse>>? = null

    private val receiptObserver = Observer<DataResult<HtmlReceiptResponse>> { dataResult ->
        dataResult?.let {
            // Updates with a null payload are dropped, so result keeps its previous value.
            if(it.result != null) result.value = dataResult
        }
    }

    override fun execute(parameters: String) {
        dataResponse?.removeObserver(receiptObserver)
        dataResponse = repository.fetchHtmlReceipt(parameters).apply {
            observeForever(receiptObserver)
        }
    }

    override fun clearObservers() {
        dataResponse?.let {
            it.removeObserver(receiptObserver)
            result.removeSource(it)
            // Resetting the result stops later observers from seeing the old receipt.
            result.value = DataResult()
        }
    }

}
