/*
 * Connects the repository's Bluetooth status stream to the mediator result. execute adds the
 * source and keeps it in dataResult, while clearObservers removes that source and resets the
 * result. A DataResult that is not succeeded, loading or failed is not passed on.
 */
package com.melvavik.shared.domain.bluetooth

import androidx.lifecycle.LiveData

import com.melvavik.ono.common.bluetooth.listeners.BluetoothStatus
import com.melvavik.shared.data.BluetoothRepository
import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.data.result.failed
import com.melvavik.shared.data.result.succeeded
import com.melvavik.shared.data.result.isLoading
import com.melvavik.shared.domain.common.MediatorUseCase

import kotlin.Unit

/**
 * Forwards the repository's Bluetooth status LiveData into the mediator result.
 */
class GetBluetoothStatusUseCase(private val repository: BluetoothRepository) :
    MediatorUseCase<Unit, BluetoothStatus>() {

    override fun execute(parameters: Unit) {
        val liveData = repository.getBluetoothStatus()
        // The source is added only when the repository LiveData has no active observers, so a
        // repeated execute does not add it twice; dataResult is reassigned either way.
        if (!liveData.hasActiveObservers()) {
            result.addSource(liveData) {
                if (it.succeeded) {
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
        dataResult = liveData
    }

    override fun clearObservers() {
        if (this::dataResult.isInitialized) {
            result.removeSource(dataResult)
            // The empty DataResult replaces the last status, so later observers do not get a stale
            // value.
            result.value = DataResult()
        }
    }

    /**
     * Set on the first execute; checked with isInitialized before use
     */
    lateinit var dataResult: LiveData<DataResult<BluetoothStatus>>
}
