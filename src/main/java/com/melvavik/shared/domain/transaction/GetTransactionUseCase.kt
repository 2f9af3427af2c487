/*
 * Exposes the repository's current transaction LiveData through the mediator result, forwarding
 * succeeded, loading and failed states. execute assigns the lateinit source. clearObservers then
 * detaches it and resets result.
 */
package com.melvavik.shared.domain.transaction

import androidx.lifecycle.LiveData

import com.melvavik.ono.common.modules.transaction.models.Transaction
import com.melvavik.shared.data.TransactionRepository
import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.data.result.failed
import com.melvavik.shared.data.result.isLoading
import com.melvavik.shared.data.result.succeeded
import com.melvavik.shared.domain.common.MediatorUseCase

open class GetTransactionUseCase(
    private val repository: TransactionRepository
) : MediatorUseCase<Unit,Transaction>() {

    lateinit var dataResult: LiveData<DataResult<Transaction>>

    override fun execute(parameters: Unit) {

        dataResult = repository.getTransaction()

        // If the repository LiveData already has active observers, no source is added, and result
        // gets no updates from it.
        if (!dataResult.hasActiveObservers()) {
            result.addSource(dataResult) {
                it?.let {
                    // A value in none of the three states is not forwarded.
                    if (it.succeeded) result.value = it
                    if (it.isLoading) result.value = it
                    if (it.failed) result.value = it
                }
            }
        }
    }

    override fun clearObservers() {
        // Without this check, calling clearObservers before the first execute would throw on the
        // uninitialised lateinit field.
        if (::dataResult.isInitialized) {
            result.removeSource(dataResult)
            result.value = DataResult()
        }
    }
}
