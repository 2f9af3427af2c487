/*
 * Combines the network monitor's flow with the server reachability manager's state into one flow.
 * distinctUntilChanged drops repeats, so a ping is enqueued once per change to CONNECTED rather
 * than on each repeated CONNECTED. combine waits until both flows have emitted, then re-emits when
 * either does: CONNECTED defers to the server's state, and any other network state passes through
 * unchanged.
 */
package com.melvavik.shared.network.data.usecase

import com.melvavik.shared.network.data.service.ServerReachabilityManager
import com.melvavik.shared.network.data.worker.PingWorker
import com.melvavik.shared.network.domain.model.NetworkConnectivityState
import com.melvavik.shared.network.domain.usecase.CheckConnectivityUseCase
import com.melvavik.shared.network.domain.usecase.NetworkMonitorUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

/**
 * The device's network state, starting with the current one. While the device has internet, the
 * server's reachability decides; each time the internet comes (back), the server is pinged.
 */
internal class CheckConnectivity(
    private val networkMonitor: NetworkMonitorUseCase,
    private val serverReachabilityManager: ServerReachabilityManager,
    private val pingEnqueuer: PingWorker.Enqueuer,
) : CheckConnectivityUseCase {

    override fun invoke(): Flow<NetworkConnectivityState> =
        networkMonitor.isNetworkConnectionAvailableFlow()
            .onStart {
                // The seed comes from isInternetConnectionAvailable so collectors get a state at
                // once; if the network flow then repeats it, the repeat is dropped below.
                emit(
                    if (networkMonitor.isInternetConnectionAvailable()) NetworkConnectivityState.CONNECTED
                    else NetworkConnectivityState.NO_INTERNET
                )
            }
            .distinctUntilChanged()
            .onEach { if (it == NetworkConnectivityState.CONNECTED) pingEnqueuer.enqueue() }
            .combine(serverReachabilityManager.connectivityStateFlow) { network, server ->
                if (network == NetworkConnectivityState.CONNECTED) server else network
            }
}
