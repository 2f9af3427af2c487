/*
 * Watches device connectivity through Android's ConnectivityManager in two ways: a one-off check
 * of the active network, and a flow driven by a network callback for cellular and Wi-Fi networks.
 * The flow emits CONNECTED whenever a network reports validated internet. After a network is lost,
 * it waits two seconds and emits NO_INTERNET only if the active network then lacks validated
 * internet. Each collection registers its own callback and unregisters it when collection ends.
 */
package com.melvavik.shared.network.data.service

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log
import com.melvavik.shared.network.domain.model.NetworkConnectivityState
import com.melvavik.shared.network.domain.usecase.NetworkMonitorUseCase
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch

internal class NetworkConnectivityManager(private val connectivityManager: ConnectivityManager) : NetworkMonitorUseCase {

    override fun isInternetConnectionAvailable(): Boolean {
        // The active network and its capabilities may both be absent; the extension below turns
        // missing capabilities into false.
        val nw = connectivityManager.activeNetwork
        return connectivityManager.getNetworkCapabilities(nw).hasValidatedInternet()
    }

    private val connectionAvailableFlow: Flow<NetworkConnectivityState> = callbackFlow {
        val callback = object : ConnectivityManager.NetworkCallback() {

            override fun onAvailable(network: Network) {
                Log.d(TAG, "Network $network available")
            }

            override fun onUnavailable() {
                Log.d(TAG, "Network unavailable")
            }

            override fun onLost(network: Network) {
                // Runs in the flow's producer scope, so a pending check is cancelled once the
                // collector stops.
                launch {
                    // Delay some time to make sure the state of the network has settled before continuing.
                    delay(CONNECTIVITY_JITTER_MS)
                    Log.d(TAG, "Network $network lost - isInternetConnectionAvailable=${isInternetConnectionAvailable()}")
                    // Checks the active network, not the lost one: dropping Wi-Fi while validated
                    // cellular remains active emits nothing.
                    if (!isInternetConnectionAvailable()) {
                        // Send only if there is no validated internet connection left.
                        trySend(NetworkConnectivityState.NO_INTERNET)
                    }
                }
            }

            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities,
            ) {
                if (networkCapabilities.hasValidatedInternet()) {
                    Log.d(TAG, "Network $network has validated internet connectivity")
                    // Fires on every validating capability change, so collectors can receive
                    // repeated CONNECTED values.
                    trySend(NetworkConnectivityState.CONNECTED)
                }
            }
        }

        // Matches networks that use either cellular or Wi-Fi transport.
        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build()
        // If registration throws, the flow stays open but never emits, and the null result skips
        // unregistering.
        val registeredCallback = runCatching {
            connectivityManager.registerNetworkCallback(request, callback)
            callback
        }.onFailure {
            Log.e(TAG, "Unable to register callback: ${it.message}")
        }.getOrNull()

        // Suspends until collection is cancelled, so the callback stays registered exactly as long
        // as someone collects.
        awaitClose {
            runCatching {
                registeredCallback?.let { connectivityManager.unregisterNetworkCallback(it) }
            }.onFailure {
                Log.e(TAG, "Unable to unregister callback: ${it.message}")
            }
        }
    }

    override fun isNetworkConnectionAvailableFlow(): Flow<NetworkConnectivityState> {
        return connectionAvailableFlow
    }

    /**
     * INTERNET alone is not enough: a network that has not passed validation yet returns false.
     */
    private fun NetworkCapabilities?.hasValidatedInternet(): Boolean {
        if (this == null) {
            return false
        }
        return hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    companion object {
        private const val TAG = "NetworkConnectivity"
        /**
         * Settling time before re-checking connectivity after a loss.
         */
        private const val CONNECTIVITY_JITTER_MS = 2000L
    }
}
