/*
 * Exposes the repository's printer-status LiveData through the shared result by attaching it as a
 * source once and forwarding its success, loading and failure values; clearObservers detaches it
 * so that a later execute can attach again.
 */
package com.melvavik.shared.domain.printing

import androidx.lifecycle.LiveData
import com.melvavik.ono.common.modules.print.enums.OnoPrinterStatus
import com.melvavik.shared.data.PrintingRepository
import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.data.result.failed
import com.melvavik.shared.data.result.isLoading
import com.melvavik.shared.data.result.succeeded
import com.melvavik.shared.domain.common.MediatorUseCase

class CheckPrinterStatusUseCase(private val repository: PrintingRepository) : MediatorUseCase<Unit, OnoPrinterStatus>() {
    lateinit var dataResult: LiveData<DataResult<OnoPrinterStatus>>
    /**
     * Stops execute from adding a second source. Only clearObservers resets it.
     */
    var sourceAdded = false

    override fun execute(parameters: Unit) {
        dataResult = repository.checkPrinterStatus()
        if (!dataResult.hasActiveObservers() && !sourceAdded) {
            result.addSource(dataResult) { dataResult ->
                if (dataResult.succeeded) result.value = dataResult
                if (dataResult.isLoading) result.value = dataResult
                if (dataResult.failed) result.value = dataResult
            }
            sourceAdded = true
        }
    }

    override fun clearObservers() {
        if (::dataResult.isInitialized) {
            result.removeSource(dataResult)
            sourceAdded = false
            // Pushes an empty DataResult so that observers of result see the cleared state.
            result.value = DataResult()
        }
    }
}
