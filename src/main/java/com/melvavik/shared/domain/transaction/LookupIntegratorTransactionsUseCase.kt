/*
 * Looks up integrator transactions for a string parameter and forwards every non-null repository
 * value into the mediator result. Each execute replaces the stored LiveData. clearObservers
 * removes only the most recent one and leaves the last value in result.
 */
package com.melvavik.shared.domain.transaction

import androidx.lifecycle.LiveData

import com.melvavik.shared.data.TransactionRepository
import com.melvavik.shared.data.api.transaction.TransactionsLookupResult
import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.domain.common.MediatorUseCase

open class LookupIntegratorTransactionsUseCase(private val repository: TransactionRepository) : MediatorUseCase<String, TransactionsLookupResult>() {

    private var dataResult: LiveData<DataResult<TransactionsLookupResult>>? = null

    override fun execute(parameters: String) {

        dataResult = repository.lookupIntegratorTransactions(parameters).apply {
            // Skipped when the LiveData is already observed, so in that case result receives
            // nothing from it.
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
        }
    }

}
