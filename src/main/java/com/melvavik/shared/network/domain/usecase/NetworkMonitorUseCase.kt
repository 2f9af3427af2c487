/*
 * Contract offering Internet availability both as an immediate yes/no check and as a flow of
 * connectivity states.
 */
package com.melvavik.shared.network.domain.usecase

import com.melvavik.shared.network.domain.model.NetworkConnectivityState
import kotlinx.coroutines.flow.Flow

interface NetworkMonitorUseCase {
    fun isInternetConnectionAvailable(): Boolean

    fun isNetworkConnectionAvailableFlow(): Flow<NetworkConnectivityState>
}
