package com.melvavik.shared.network.domain.model

/**
 * Reachability treats only CONNECTED as reachable; every other state maps to false.
 */
enum class NetworkConnectivityState {
    CONNECTED,
    /**
     * Signals that there are no validated Internet connections.
     */
    NO_INTERNET,
    PING_REQUIRED,
    /**
     * Server was unreachable at some point.
     */
    CANT_REACH_SERVER,
}
