/*
 * Contract exposing Internet reachability three ways: a current flag, a Boolean flow, and
 * callbacks to registered observers.
 */
package com.melvavik.shared.network.domain.usecase

import kotlinx.coroutines.flow.Flow

interface ReachabilityUseCase {

    interface Observer {
        fun onReachabilityChanged(reachable: Boolean)
    }

    /**
     * Internet reachability for non-Internet network connections
     */
    operator fun invoke(): Flow<Boolean>

    fun addObserver(observer: Observer)

    fun removeObserver(observer: Observer)

    val isReachable: Boolean
}
