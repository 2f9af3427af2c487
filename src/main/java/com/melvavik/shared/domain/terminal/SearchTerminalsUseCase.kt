/*
 * Exposes terminal search results as LiveData. execute takes the repository's LiveData of
 * DataResult<List<Terminal>> and forwards its updates into the inherited result. clearObservers
 * detaches that source and resets result to an empty DataResult, so it only acts after execute has
 * run.
 */
package com.melvavik.shared.domain.terminal

import androidx.lifecycle.LiveData

import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.shared.data.TerminalRepository
import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.data.result.failed
import com.melvavik.shared.data.result.isLoading
import com.melvavik.shared.data.result.succeeded
import com.melvavik.shared.domain.common.MediatorUseCase

class SearchTerminalsUseCase(
    private val repository: TerminalRepository
) : MediatorUseCase<Unit, List<Terminal>>() {

    lateinit var dataResult: LiveData<DataResult<List<Terminal>>>

    override fun execute(parameters: Unit) {
        dataResult = repository.searchTerminals()

        // The source is attached only when the repository LiveData has no active observers;
        // otherwise this call leaves result unchanged.
        if (!dataResult.hasActiveObservers()) {
            result.addSource(dataResult) {
                // Each emission is asserted non-null, so a null value throws NullPointerException.
                // Succeeded, loading and failed results are each copied to result unchanged.
                if (it!!.succeeded) {
                    result.value = it
                }

                if (it.isLoading) {
                    result.value = it
                }
                if (it.failed) {
                    result.value = it
                }
            }
        }
    }

    override fun clearObservers() {
        // Skips cleanup when execute never assigned dataResult, which avoids reading an
        // uninitialized lateinit property.
        if (::dataResult.isInitialized) {
            result.removeSource(dataResult)
            result.value = DataResult()
        }
    }
}
