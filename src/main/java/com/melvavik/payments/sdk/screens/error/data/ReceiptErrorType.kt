/*
 * Single receipt failure kind, wrapped by ErrorType.ReceiptError.
 */
package com.melvavik.payments.sdk.screens.error.data

enum class ReceiptErrorType {
    FAILED,
}
