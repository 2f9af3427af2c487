package com.melvavik.shared.domain.common

import androidx.annotation.MainThread
import androidx.lifecycle.MediatorLiveData

import com.melvavik.shared.data.result.DataResult

/**
 * MediatorUseCase for tasks that need to observe external [result] flows.
 *
 *
 * Parameters should always be passed into [MediatorUseCase] when it's invoked,
 * calling [execute] starts the task, and each call posts the updated [result],
 * as part of its mediator.
 *
 * @param <P> the type of parameters for the [MediatorUseCase]
 * @param <R> the type of result for the [MediatorUseCase]
 */
abstract class MediatorUseCase<P, R> {

    /**
     * One mediator per instance: every execute call posts into this same LiveData, so observers
     * see results from all calls in turn.
     */
    val result = MediatorLiveData<DataResult<R>>()

    @MainThread
    abstract fun execute(parameters: P)

    abstract fun clearObservers()

    open fun observeResult(): MediatorLiveData<DataResult<R>> {
        return result
    }
}
