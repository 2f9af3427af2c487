package com.melvavik.payments.sdk.screens.error.data

/**
 * Carried by ErrorType.TransactionError. Shared names such as FAILED or TIMED_OUT in the other
 * error enums are distinct, non-interchangeable values.
 */
enum class TransactionErrorType {
    FAILED,
    UNKNOWN,
    UNCLASSIFIED,
    SWITCH_REJECT,
    SWITCH_UNAUTHORISED,
    DECLINED,
    CANCELLED,
    TIMED_OUT,
    APP_SELECTION_TIMED_OUT,
    SIGNATURE_TIMED_OUT,
    HTTP,
    HTTP_CONNECTION,
    HTTP_UNAUTHORISED,
    HTTP_NOT_FOUND,
    HTTP_INTERNAL,
    HTTP_IOEXCEPTION,
    HTTP_WHITE_LIST,
    TERMINAL_CARD_REMOVED,
    TERMINAL,
    TERMINAL_DISCONNECTED,
    CLOUD_TERMINAL_DISCONNECTED,
    TERMINAL_BUSY,
    TERMINAL_UPDATE,
    TRANSACTION_ERROR_DETAILS,
    KEY_INJECTION,
    BLUETOOTH_DISABLED,
    UPDATE_REQUIRED,
    QUIT_TRANSACTION_POLL,
    CANCEL_UNDETERMINED,
    OFFLINE
}
