/*
 * Enumerates printer failure kinds wrapped by ErrorType.PrintError.
 */
package com.melvavik.payments.sdk.screens.error.data

enum class PrintErrorType {
    BUSY,
    OUT_OF_PAPER,
    OVERHEATED,
    FAULTY,
    UNKNOWN,
    NO_DEVICE,
    TIMED_OUT,
    DATA_FAULT,
    OTHER
}
