/*
 * Enumerates terminal lifecycle states and groups them into connected and connecting sets for
 * membership checks.
 */
package com.melvavik.ono.common.modules.terminal.enums

enum class TerminalState {
    CONNECTING,
    CONNECTED,
    UPDATING,
    DISCONNECTING,
    DISCONNECTED,
    UNAVAILABLE,
    UNKNOWN,
    BUSY,
    BUSY_TIP_ENTRY,
    PAIRING,
    PAIRED,
    ;

    companion object {
        /**
         * DISCONNECTING, DISCONNECTED, UNAVAILABLE and UNKNOWN belong to neither set.
         */
        val connectedStates: Set<TerminalState> = setOf(
            CONNECTED,
            UPDATING,
            BUSY,
            BUSY_TIP_ENTRY,
        )
        val connectingStates: Set<TerminalState> = setOf(
            CONNECTING,
            PAIRING,
            PAIRED,
        )
    }
}
