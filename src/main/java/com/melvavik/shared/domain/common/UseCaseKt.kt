@file:JvmName("UseCaseKt")

package com.melvavik.shared.domain.common

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.melvavik.shared.data.result.DataResult

/**
 * Helper function to invoke a [UseCase] with the Unit [kotlin.Unit] as parameters, returning a [LiveData] of [DataResult]
 */
operator fun <R> UseCase<in Unit, R>.invoke(): LiveData<DataResult<R>> = invoke(Unit)

/**
 * Unit-parameter shortcut that posts into a caller-owned LiveData instead of creating a new one.
 */
operator fun <R> UseCase<in Unit, R>.invoke(result: MutableLiveData<DataResult<R>>) = invoke(Unit, result)
