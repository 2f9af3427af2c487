/*
 * Names a fixed set of event-name strings, grouped by area: remote key injection, terminal
 * connection, key check values, terminal update, transaction start failures, transaction events,
 * and one block per terminal family. Every constant is a plain string, so the value, not the
 * constant's name, is the only part carried at runtime. The objects here only hold names; nothing
 * in this object records or sends an event.
 */
package com.melvavik.ono.common.modules.segment

/**
 * A Kotlin object is a single shared instance, so each constant is read through Events without
 * creating anything; the values are immutable strings and need no synchronisation.
 */
object Events {
    // Key Injection
    val TERMINAL_RKI_GET_DATA = "TerminalRkiGetData"
    /**
     * The value says "Start" while the constant says "INIT". Anything matching on the event text
     * must use the value, so renaming the constant alone changes nothing seen downstream.
     */
    val TERMINAL_RKI_INIT_FAILED = "TerminalRkiStartFailed"
    val TERMINAL_RKI_NOT_SUPPORTED = "TerminalRkiNotSupported"
    val TERMINAL_RKI_SERVER_REQUEST = "TerminalRkiRequestKeysFromServer"
    val TERMINAL_RKI_START_KEY_INJECTION = "TerminalRkiStartKeyInjection"
    val TERMINAL_RKI_KEY_INJECTION_SUCCESSFUL = "TerminalRkiKeyInjectionSuccessful"
    val TERMINAL_RKI_KEY_INJECTION_FAILED = "TerminalRkiKeyInjectionFailed"

    // Connection Block
    val TERMINAL_CONNECTED = "TerminalConnected"
    val TERMINAL_CONNECT_FAILED = "TerminalConnectFailed"
    /**
     * Its value shortens "AnyAvailable" to "Any". This is another case where the name and the
     * string differ.
     */
    val TERMINAL_CONNECT_ANY_AVAILABLE_FAILED = "TerminalConnectAnyFailed"

    // Get KeyCheck Values
    val GET_KCV_STARTED = "GetKeyCheckValuesStarted"
    /**
     * The value ends in "Finished", not "Ended". Only the string is what a comparison would see.
     */
    val GET_KCV_ENDED = "GetKeyCheckValuesFinished"

    // Terminal Update
    val TERMINAL_UPDATE_FINISHED = "TerminalUpdateFinished"
    val TERMINAL_UPDATE_FAILED = "TerminalUpdateFailed"

    // Transaction Start
    val TRANSACTION_START_FAILED_INVALID_AMOUNT = "TransactionStartFailedInvalidAmount"
    /**
     * The four start-failure names share the "TransactionStartFailed" prefix. A new reason can
     * keep that prefix so that prefix-based grouping still holds.
     */
    val TRANSACTION_START_FAILED_INVALID_CURRENCY = "TransactionStartFailedInvalidCurrency"
    val TRANSACTION_START_FAILED_TRANSACTION_INFLIGHT = "TransactionStartFailedTransactionInFlight"
    val TRANSACTION_START_FAILED_INVALID_CLIENT_TRANSACTION_ID = "TransactionStartFailedInvalidClientTransactionId"

    // Transaction Things
    val TRANSACTION_FALLBACK = "TransactionFallback"
    /**
     * TRANSACTION_FALLBACK has no channel in its name. The NFC and Chip variants name the channel
     * inside the string.
     */
    val TRANSACTION_NFC_FALLBACK = "TransactionNFCFallback"
    val TRANSACTION_CHIP_FALLBACK = "TransactionChipFallback"
    val TRANSACTION_PHONE = "TransactionPhone"
    val TRANSACTION_RETRY = "TransactionRetry"
    val TRANSACTION_UNSUPPORTED_CARD = "TransactionUnsupportedCard"
    val TRANSACTION_SINGLE_TAP_AND_PIN = "TransactionSingleTapAndPin"

    // QPOS
    val QPOS_HANDLER_SERVICE_BUSY = "QposHandlerServiceBusy"
    /**
     * The QPOS, PSERIES and IT blocks each define the same eight suffixes. Only the string prefix
     * differs, so a new suffix needs adding to all three to keep them parallel.
     */
    val QPOS_HANDLER_START_TIMEOUT = "QposHandlerStartTimeout"
    val QPOS_HANDLER_EXECUTION_TIMEOUT = "QposHandlerExecutionTimeout"
    val QPOS_SERVICE_DEVICE_BUSY = "QposServiceDeviceBusy"
    /**
     * The constant name is spelled UNKWOWN, but the string value reads "Unknown". References must
     * use the constant name as written.
     */
    val QPOS_SERVICE_UNKWOWN = "QposServiceUnknown"
    val QPOS_SERVICE_DEVICE_RESET = "QposServiceDeviceReset"
    val QPOS_SERVICE_TIMEOUT = "QposServiceTimeout"
    val QPOS_SERVICE_APP_SELECTION_TIMEOUT = "QposServiceAppSelectionTimeout"

    // PSERIES
    val PSERIES_HANDLER_SERVICE_BUSY = "PSeriesHandlerServiceBusy"
    val PSERIES_HANDLER_START_TIMEOUT = "PSeriesHandlerStartTimeout"
    val PSERIES_HANDLER_EXECUTION_TIMEOUT = "PSeriesHandlerExecutionTimeout"
    val PSERIES_SERVICE_DEVICE_BUSY = "PSeriesServiceDeviceBusy"
    val PSERIES_SERVICE_UNKWOWN = "PSeriesServiceUnknown"
    val PSERIES_SERVICE_DEVICE_RESET = "PSeriesServiceDeviceReset"
    val PSERIES_SERVICE_TIMEOUT = "PSeriesServiceTimeout"
    val PSERIES_SERVICE_APP_SELECTION_TIMEOUT = "PSeriesServiceAppSelectionTimeout"

    // IT
    val INTEGRATED_TERMINAL_HANDLER_SERVICE_BUSY = "IntegratedTerminalHandlerServiceBusy"
    /**
     * The IT block's strings spell out "IntegratedTerminal" in full, not "IT".
     */
    val INTEGRATED_TERMINAL_HANDLER_START_TIMEOUT = "IntegratedTerminalHandlerStartTimeout"
    val INTEGRATED_TERMINAL_HANDLER_EXECUTION_TIMEOUT = "IntegratedTerminalHandlerExecutionTimeout"
    val INTEGRATED_TERMINAL_SERVICE_DEVICE_BUSY = "IntegratedTerminalServiceDeviceBusy"
    val INTEGRATED_TERMINAL_SERVICE_UNKWOWN = "IntegratedTerminalServiceUnknown"
    val INTEGRATED_TERMINAL_SERVICE_DEVICE_RESET = "IntegratedTerminalServiceDeviceReset"
    val INTEGRATED_TERMINAL_SERVICE_TIMEOUT = "IntegratedTerminalServiceTimeout"
    val INTEGRATED_TERMINAL_SERVICE_APP_SELECTION_TIMEOUT = "IntegratedTerminalServiceAppSelectionTimeout"

}
