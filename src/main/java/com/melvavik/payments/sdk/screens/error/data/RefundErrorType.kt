/*
 * Two refund failure kinds, FAILED and CONNECTION, wrapped by ErrorType.RefundError.
 */
package com.melvavik.payments.sdk.screens.error.data

enum class RefundErrorType {
    FAILED,
    CONNECTION,

}
