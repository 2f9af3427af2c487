/*
 * Internal transaction constants: timeouts in milliseconds, authorization retry limits, fixed ARPC
 * hex strings and a key name.
 */
package com.melvavik.ono.common.modules.transaction

object OnoMagicValues {

    internal const val PIN_ENTRY_TIMEOUT = 60000L // 60 seconds
    internal const val SIGNATURE_SUBMISSION_TIMEOUT = 60000L // 60 seconds
    /**
     * 300000 ms is five minutes, five times the 60000 ms PIN, signature and app-selection
     * timeouts.
     */
    internal const val RETRY_OR_VOID_POPUP_TIMEOUT_MILLIS = 300000L // 5 minutes in milliseconds
    internal const val APP_SELECTION_TIMEOUT = 60000L

    internal const val MAX_AUTHORIZATION_ATTEMPTS = 5
    internal const val RETRY_TIME_LIMIT_MILLIS = 300000L

    internal const val APPROVED_TRANSACTION_APRC = "8A023030"
    internal const val declinedTransactionARPC = "8A023035"

    // Tags
    internal const val TRANSACTION_ID = "transactionId"
}
