/*
 * Sealed hierarchy of screen error categories; each subclass wraps one category enum, so a when
 * over ErrorType can be exhaustive without an else branch.
 */
package com.melvavik.payments.sdk.screens.error.data

import com.melvavik.ono.common.modules.transaction.enums.PaymentType

sealed class ErrorType {
    data class PrintError(val type: PrintErrorType) : ErrorType()
    data class ReceiptError(val type: ReceiptErrorType) : ErrorType()
    data class RefundError(val type: RefundErrorType) : ErrorType()
    data class TerminalError(val type: TerminalErrorType) : ErrorType()
    data class ApiError(val type: ApiErrorType) : ErrorType()
    /**
     * The only variant with extra data; paymentType is nullable.
     */
    data class TransactionError(
        val type: TransactionErrorType,
        val paymentType: PaymentType?,
    ) : ErrorType()
}
