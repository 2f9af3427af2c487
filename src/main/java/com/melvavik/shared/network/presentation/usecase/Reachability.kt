/*
 * Maps the connectivity-state flow to Boolean reachability, with only CONNECTED counting as
 * reachable. Construction launches one collector on the given dispatcher that updates isReachable
 * and notifies registered observers of each change, while each invoke() call builds its own
 * separately collected mapped flow. The observer list is guarded by the instance lock.
 */
package com.melvavik.shared.network.presentation.usecase

import android.util.Log
import com.melvavik.shared.network.domain.model.NetworkConnectivityState
import com.melvavik.shared.network.domain.usecase.CheckConnectivityUseCase
import com.melvavik.shared.network.domain.usecase.ReachabilityUseCase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class Reachability(
    private val checkConnectivityUseCase: CheckConnectivityUseCase,
    dispatcher: CoroutineDispatcher
): ReachabilityUseCase {

    /**
     * Stays false until the init collector receives its first state.
     */
    override var isReachable = false
        private set

    companion object {
        private const val TAG = "Reachability"

    }
    private val observers = ArrayList<ReachabilityUseCase.Observer>()
    private val coroutineScope: CoroutineScope = CoroutineScope(dispatcher + SupervisorJob())

    init {

        coroutineScope.launch {
            checkConnectivityUseCase()
                .distinctUntilChanged()
                .collect {

                    // Repeated states are dropped upstream, yet NO_INTERNET followed by
                    // CANT_REACH_SERVER both map to false, so observers hear false twice.
                    isReachable = it == NetworkConnectivityState.CONNECTED
                    notifyObservers()
                }
        }

    }
    override operator fun invoke(): Flow<Boolean> {
        return checkConnectivityUseCase()
            .distinctUntilChanged()
            .map { it == NetworkConnectivityState.CONNECTED }
    }

    private fun notifyObservers() {
        synchronized(this) {
            for (observer in observers) {
                // A throwing observer is only logged, so later observers are still notified.
                try {
                    observer.onReachabilityChanged(isReachable)
                } catch (t: Throwable) {
                    Log.w(
                        TAG,
                        "onReachabilityChanged: " + t.message,
                    )
                }
            }
        }
    }

    override fun addObserver(observer: ReachabilityUseCase.Observer) {
        synchronized(this) {
            // Duplicate registrations are ignored, so an observer is called once per change.
            if (!observers.contains(observer)) {
                observers.add(observer)
            }
        }
    }

    override fun removeObserver(observer: ReachabilityUseCase.Observer) {
        synchronized(this) { observers.remove(observer) }
    }

}
