/*
 * Gathers compile-time constants shared inside the SDK module: short string values, one integer
 * request code and timing values. Because each is a const val in an internal object, it is inlined
 * where used and cannot be seen outside the module.
 */
package com.melvavik.payments.sdk.common

internal object AppConstants {
    const val FROM_ERROR = "from_error"
    const val FROM_SAVED_TERMINAL = "from_saved_terminal"
    const val ERROR = "error"
    const val TERMINAL_MANUFACTURER = "manufacturer"
    const val TERMINAL_ADDRESS = "address"
    const val TERMINAL_SERIAL_NUMBER = "serial_number"
    const val TERMINAL_TYPE = "terminal_type"
    const val CONNECTION_TYPE = "connection_type"
    const val IS_PAIRED = "is_paired"
    const val IS_ALLOCATED = "is_allocated"
    const val HTML_RECEIPT = "html_receipt"
    const val REQUEST_LOCATION_PERMISSION = 99
    /**
     * Durations here and below are Long milliseconds, as the trailing comments confirm: 10_000L is
     * 10 seconds. Changing one alters the timing at every use.
     */
    const val BLUETOOTH_TIMER_DURATION = 5000L
    const val TERMINAL_CONNECT_DELAY = 2000L
    const val RECEIPT_REFRESH_DELAY = 5000L
    const val VIEW_RECEIPT_SUCCESS_REFRESH_DELAY = 2000L
    const val PRINT_SUCCESS_REFRESH_DELAY = 2000L
    const val PRINT_TIMEOUT = 15000L
    const val AUTOPRINT_TIMER_DURATION = 1000L
    const val RESULT_SCREEN_DISMISS_DELAY = 5000L

    const val EMV_APPS = " emv_apps"

    const val SHOW_NETWORK_SLOW_MESSAGE = 20_000L
    const val TRANSACTION_INITIALIZING_DEADLINE = 10_000L //10 seconds
    const val TRANSACTION_UNABLE_TO_CANCEL_DURATION = 3_000L //3 seconds
    const val INITIAL_PHASE_DURATION = 10_000L  // first 10seconds
    const val SECONDARY_PHASE_DURATION = 20_000L
    const val UPDATING_TERMINAL_MIN_DURATION = 60_000L //1 minute
}
