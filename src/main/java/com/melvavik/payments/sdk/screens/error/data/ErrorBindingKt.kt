/*
 * Maps an error binding's kind to tracking values: a string taken from the nested enum constant's
 * name, and a TrackingHelper screen name. eventScreenName dispatches on the kind to per-kind
 * mappers, and each mapper folds several nested types onto one screen name or a default. The
 * JvmName lets Java callers reach these as static methods of ErrorBindingKt.
 */
@file:JvmName("ErrorBindingKt")

package com.melvavik.payments.sdk.screens.error.data

import com.melvavik.payments.sdk.common.tracking.TrackingHelper

val ErrorBinding.eventScreenNameValue: String
    get() {
        // type is copied into a local so the is checks can smart-cast it. A null or unmatched
        // kind, including a refund error, yields General, while a TerminalError with BLUETOOTH_OFF
        // gives BLUETOOTH_OFF.
        val errorType = type
        return if (errorType is ErrorType.TransactionError) errorType.type.name
        else when (errorType) {
            is ErrorType.TerminalError -> errorType.type.name
            is ErrorType.ApiError -> errorType.type.name
            is ErrorType.PrintError -> errorType.type.name
            is ErrorType.ReceiptError -> errorType.type.name
            else -> "General"
        }
    }

val ErrorBinding.eventScreenName: TrackingHelper.ScreenName
    get() {
        // Unlike the string value, refund errors get their own screen names here, while API errors
        // and a null type fall back to GENERAL_ERROR.
        val errorType = type
        return if (errorType is ErrorType.TransactionError) errorType.transactionScreenName
        else when (errorType) {
            is ErrorType.TerminalError -> errorType.terminalScreenName
            is ErrorType.RefundError -> errorType.refundScreenName
            is ErrorType.PrintError -> errorType.printScreenName
            is ErrorType.ReceiptError -> errorType.receiptScreenName
            else -> TrackingHelper.ScreenName.GENERAL_ERROR
        }
    }

val ErrorType.TransactionError.transactionScreenName: TrackingHelper.ScreenName
    get() = when (type) {
        TransactionErrorType.FAILED -> TrackingHelper.ScreenName.TRANSACTION_ERROR_FAILED
        TransactionErrorType.DECLINED -> TrackingHelper.ScreenName.TRANSACTION_ERROR_DECLINED
        TransactionErrorType.CANCELLED -> TrackingHelper.ScreenName.TRANSACTION_ERROR_CANCELLED
        TransactionErrorType.BLUETOOTH_DISABLED -> TrackingHelper.ScreenName.TRANSACTION_ERROR_BLUETOOTH
        // All three timeout types share one screen, so a SIGNATURE_TIMED_OUT error is tracked as
        // TRANSACTION_ERROR_TIME_OUT.
        TransactionErrorType.APP_SELECTION_TIMED_OUT,
        TransactionErrorType.SIGNATURE_TIMED_OUT,
        TransactionErrorType.TIMED_OUT -> TrackingHelper.ScreenName.TRANSACTION_ERROR_TIME_OUT
        TransactionErrorType.HTTP_CONNECTION -> TrackingHelper.ScreenName.TRANSACTION_ERROR_NETWORK
        TransactionErrorType.HTTP_WHITE_LIST -> TrackingHelper.ScreenName.TRANSACTION_ERROR_WHITELIST
        TransactionErrorType.TERMINAL_UPDATE -> TrackingHelper.ScreenName.TRANSACTION_ERROR_UPDATE
        TransactionErrorType.QUIT_TRANSACTION_POLL -> TrackingHelper.ScreenName.TRANSACTION_ERROR_QUIT_POLLING
        TransactionErrorType.CANCEL_UNDETERMINED -> TrackingHelper.ScreenName.TRANSACTION_CANCEL_UNDETERMINED
        else -> TrackingHelper.ScreenName.TRANSACTION_ERROR_FAILED
    }

val ErrorType.TerminalError.terminalScreenName: TrackingHelper.ScreenName
    get() = when (type) {
        TerminalErrorType.BLUETOOTH_OFF -> TrackingHelper.ScreenName.TERMINAL_ERROR_BLUETOOTH
        TerminalErrorType.UPDATE_FAILED -> TrackingHelper.ScreenName.TERMINAL_ERROR_UPDATE
        TerminalErrorType.TERMINAL_CONNECTION -> TrackingHelper.ScreenName.TERMINAL_UNABLE_TO_CONNECT
        TerminalErrorType.CLOUD_TERMINAL_CONNECTION -> TrackingHelper.ScreenName.TERMINAL_UNABLE_TO_CONNECT
        TerminalErrorType.NO_TERMINALS_FOUND -> TrackingHelper.ScreenName.TERMINAL_NO_TERMINALS_FOUND
        else -> TrackingHelper.ScreenName.TERMINAL_ERROR
    }

val ErrorType.RefundError.refundScreenName: TrackingHelper.ScreenName
    get() = when (type) {
        // There is no else branch, so this when must cover every RefundErrorType constant to
        // compile, and a new constant needs a mapping here.
        RefundErrorType.FAILED -> TrackingHelper.ScreenName.REFUND_ERROR_FAILED
        RefundErrorType.CONNECTION -> TrackingHelper.ScreenName.REFUND_ERROR_CONNECTION
    }

val ErrorType.PrintError.printScreenName: TrackingHelper.ScreenName
    get() = TrackingHelper.ScreenName.PRINT_ERROR

val ErrorType.ReceiptError.receiptScreenName: TrackingHelper.ScreenName
    get() = when (type) {
        // The single FAILED branch covers ReceiptErrorType exhaustively, so a new constant needs a
        // mapping here.
        ReceiptErrorType.FAILED -> TrackingHelper.ScreenName.TRANSACTION_RECEIPT_FAILED
    }
