package com.melvavik.shared.network.domain.usecase

import com.melvavik.shared.network.domain.model.NetworkConnectivityState
import kotlinx.coroutines.flow.Flow

/**
 * The provider is aware of the different connectivity states and sends
 * them through a Flow<NetworkConnectivityState>.
 */
interface CheckConnectivityUseCase {
    /**
     * Reachability calls this once at construction and again on every invoke().
     */
    operator fun invoke(): Flow<NetworkConnectivityState>
}
