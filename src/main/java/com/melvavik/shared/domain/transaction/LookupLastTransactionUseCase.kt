/*
 * Looks up the last transaction for a string parameter and forwards every non-null repository
 * value into the mediator result. Only the latest LiveData is kept for clearObservers to detach.
 */
package com.melvavik.shared.domain.transaction

import androidx.lifecycle.LiveData

import com.melvavik.ono.common.modules.transaction.models.OnoTransactionLookupResult
import com.melvavik.shared.data.TransactionRepository
import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.domain.common.MediatorUseCase

open class LookupLastTransactionUseCase(private val repository: TransactionRepository) : MediatorUseCase<String, OnoTransactionLookupResult>() {

    private var dataResult: LiveData<DataResult<OnoTransactionLookupResult>>? = null

    override fun execute(parameters: String) {

        dataResult = repository.lookupLastTransaction(parameters).apply {
            // A LiveData that already has active observers is not added as a source.
            if (!hasActiveObservers()) {
                result.addSource(this) {
                    it?.let { result.value = it }
                }
            }
        }
    }

    override fun clearObservers() {
        dataResult?.let {
            result.removeSource(it)
            // Unlike the integrator lookup, clearing here also resets result to an empty
            // DataResult.
            result.value = DataResult()
        }
    }

}
