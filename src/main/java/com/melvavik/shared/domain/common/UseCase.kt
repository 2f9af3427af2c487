package com.melvavik.shared.domain.common

import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.data.result.StatusResult
import com.melvavik.shared.domain.internal.DefaultScheduler
import com.melvavik.shared.extensions.logException

/**
 * Main use case for tasks that are executed adhoc and do not need to observe external flows.
 *
 *
 * Parameters should always be passed into [UseCase] when it's invoked,
 * and a [result] is always updated for each invoke.
 *
 * @param <P> the type of parameters for the [UseCase]
 * @param <R> the type of result for the [UseCase]
 */
abstract class UseCase<P, R> {

    private val taskScheduler = DefaultScheduler

    @MainThread
    operator fun invoke(parameters: P, result: MutableLiveData<DataResult<R>>) {
        // Loading keeps the previous data, so observers can still show it while the task runs.
        result.postValue(DataResult(StatusResult.Loading(), result.value?.data))

        // The outer catch covers the scheduler failing to take the task; the inner one covers
        // execute failing on the worker thread.
        try {
            taskScheduler.execute {
                try {
                    val returnedData = execute(parameters)
                    result.postValue(DataResult(StatusResult.Success(), returnedData))
                } catch (e: Exception) {
                    result.postValue(getError(e.logException()))
                }
            }
        }
        catch (e: Exception) {
            result.postValue(getError(e.logException()))
        }
    }

    @MainThread
    operator fun invoke(parameters: P): LiveData<DataResult<R>> {
        val result = MutableLiveData<DataResult<R>>()
        this(parameters, result)
        return result
    }

    protected abstract fun execute(parameters: P): R

    /**
     * Runs on the calling thread with no Loading state; failures are returned as error results,
     * never thrown.
     */
    fun executeNow(parameters: P): DataResult<R> {
        return try {
            DataResult(StatusResult.Success(), execute(parameters))
        }
        catch (e: Exception) {
            getError(e.logException())
        }
    }

    /**
     * Only server and network exceptions keep their details; anything else becomes a generic
     * message.
     */
    private fun getError(e: Exception): DataResult<R> {
        if (e is DataResult.ServerException) {
            return DataResult(StatusResult.ServerError(e.code, e.error))

        } else if (e is DataResult.NetworkException) {
            return DataResult(StatusResult.NetworkError(e.error))

        }
        return DataResult(StatusResult.UnknownError("An error occurred, please try again."))
    }
}

/**
 * Helper function to invoke a [UseCase] with the Unit [kotlin.Unit] as parameters, returning a [LiveData] of [DataResult]
 */
operator fun <R> UseCase<in Unit, R>.invoke(): LiveData<DataResult<R>> = invoke(Unit)

/**
 * Unit-parameter shortcut that posts into a caller-owned LiveData instead of creating a new one.
 */
operator fun <R> UseCase<in Unit, R>.invoke(result: MutableLiveData<DataResult<R>>) = invoke(Unit, result)
