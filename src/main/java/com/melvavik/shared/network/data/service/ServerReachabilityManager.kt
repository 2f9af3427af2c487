/*
 * Tracks whether the server is answering, based on results reported by callers, and publishes this
 * as a StateFlow that starts at CONNECTED. A success sets CONNECTED at once. Timeouts and TLS or
 * security errors set CANT_REACH_SERVER, and all other errors are ignored. Disconnection states
 * are throttled to one per 20 seconds. Updates are synchronized, so the timestamp check and the
 * flow write happen together.
 */
package com.melvavik.shared.network.data.service

import android.util.Log
import com.melvavik.shared.network.domain.model.NetworkConnectivityState
import java.net.SocketTimeoutException
import java.security.GeneralSecurityException
import javax.net.ssl.SSLException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class ServerReachabilityManager {

    private var isServerAccessible = true
    private val _connectivityStateFlow: MutableStateFlow<NetworkConnectivityState> = MutableStateFlow(NetworkConnectivityState.CONNECTED)
    /**
     * Read-only view, so only this class can change the state.
     */
    val connectivityStateFlow: StateFlow<NetworkConnectivityState>
        get() = _connectivityStateFlow.asStateFlow()

    // Time of the last disconnection state pushed to the flow. Further disconnection updates within
    // [DISCONNECTION_UPDATE_WINDOW_MS] milliseconds of it are ignored, to avoid quick successive events.
    private var lastUpdateTime: Long = 0

    fun setServerIsCurrentlyReachable() {
        updateReachabilityState(true)
    }

    fun setServerReachabilityError(throwable: Throwable) {
        // Only these exception types count as the server being unreachable; anything else is
        // logged and dropped.
        when (throwable) {
            is SocketTimeoutException, is GeneralSecurityException, is SSLException -> {
                updateReachabilityState(false, NetworkConnectivityState.CANT_REACH_SERVER)
            }

            else -> {
                Log.d(TAG, "setServerReachabilityError: ignoring error: $throwable")
            }
        }
    }

    @Synchronized
    fun updateReachabilityState(
        serverAccessible: Boolean,
        connectivityState: NetworkConnectivityState = NetworkConnectivityState.CONNECTED,
    ) {
        isServerAccessible = serverAccessible
        // The success path skips the throttle and leaves lastUpdateTime unchanged. With a failure
        // at 0 s, a success at 5 s and a failure at 10 s, the delta is 10000 ms, which is at most
        // 20000, so the state stays CONNECTED.
        if (serverAccessible) {
            Log.i(TAG, "Server is accessible")
            _connectivityStateFlow.value = NetworkConnectivityState.CONNECTED
        } else {
            // See [lastUpdateTime] comment.
            val currentTime = System.currentTimeMillis()
            val timeDelta = currentTime - lastUpdateTime
            Log.d(TAG, "UpdateReachabilityState: timeDelta: $timeDelta $connectivityState")
            // lastUpdateTime starts at 0, so the first failure always passes. StateFlow also drops
            // a write equal to the current value.
            if (timeDelta > DISCONNECTION_UPDATE_WINDOW_MS) {
                lastUpdateTime = currentTime
                _connectivityStateFlow.value = connectivityState
            }
        }
    }

    companion object {
        private const val TAG = "ServerReachability"
        private const val DISCONNECTION_UPDATE_WINDOW_MS = 20000
    }
}
