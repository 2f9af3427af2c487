/*
 * Terminal failure kinds wrapped by ErrorType.TerminalError; reordering entries changes their
 * ordinals and any use that depends on them.
 */
package com.melvavik.payments.sdk.screens.error.data

enum class TerminalErrorType {
    UPDATE_FAILED,

    BLUETOOTH_OFF,
    TERMINAL_CONNECTION,
    CLOUD_TERMINAL_CONNECTION,
    BLUETOOTH_TROUBLESHOOTING,
    TERMINAL_PIN_ENTRY,
    ALLOCATION,

    NO_TERMINALS_FOUND,
    USER_DISCONNECTED_TERMINAL
}
