package com.melvavik.payments.sdk.data.result

/**
 * Payment Result Information
 */
object PaymentResultInfo {

    /**
     * Each request code (101 to 105) is distinct, so a returned activity result can be matched to
     * the request that started it. A new request needs an unused value. These values must also not
     * clash with other request codes used by the same calling activity. Otherwise its result
     * handler could treat an unrelated result as a payment, refund, lookup, pairing or print
     * response.
     */
    object RequestCode {
        /**
         * Intent Request Code when requesting a Payment.
         */
        const val CHARGE_REQUEST = 101
        /**
         * Intent Request Code when requesting a Refund.
         */
        const val REFUND_REQUEST = 102
        /**
         * Intent Request Code when requesting Last Transaction Result.
         */
        const val LAST_TRANSACTION_RESULT_REQUEST = 103
        /**
         * Intent Request Code when requesting a Pairing.
         */
        const val PAIRING_REQUEST = 104
        /**
         * Intent Request Code when requesting a Print.
         */
        const val PRINT_REQUEST = 105
    }

    /**
     * Payment Result Codes
     */
    object ResultCode {
        /**
         * Payment completed successfully
         */
        const val SUCCESSFUL = 1
        /**
         * Payment is being processed
         */
        const val IN_PROGRESS = 2
        /**
         * Payment failed
         */
        const val ERROR_TRANSACTION_FAILED = 3
        /**
         * Payment was cancelled
         */
        const val ERROR_CANCELLED = 4
        /**
         * Required permissions not granted
         */
        const val ERROR_PERMISSION_DENIED = 5
        /**
         * Internet connection required
         */
        const val ERROR_NO_CONNECTIVITY = 6
        /**
         * Invalid token provided
         */
        const val ERROR_INVALID_TOKEN = 7
        /**
         * Bluetooth not enabled
         */
        const val ERROR_BLUETOOTH_DISABLED = 8
        /**
         * Refund failed
         */
        const val ERROR_REFUND_FAILED = 9
        /**
         * Transaction lookup failed
         */
        const val ERROR_TRANSACTION_LOOKUP_FAILED = 10
        /**
         * Transaction not found
         */
        const val ERROR_TRANSACTION_NOT_FOUND = 11
        /**
         * Printing of receipt failed
         */
        const val ERROR_PRINT_FAILED = 12
        /**
         * Request timed out
         */
        const val ERROR_TIMED_OUT = 13
        /**
         * Pairing of Card Machine failed
         */
        const val ERROR_PAIRING_FAILED = 14
    }

    /**
     * Additional information related to the transaction result.
     */
    object ResultKeys {
        /**
         * The [com.melvavik.payments.sdk.data.result.PaymentResult] result key.
         */
        const val Transaction = "TX_RESULT"
        /**
         * The Print [String] result key.
         */
        const val Print = "PRINT_RESULT"
    }
}
