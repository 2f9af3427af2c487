/*
 * Models a receipt's lifecycle as a closed set of states, some carrying an optional message or a
 * progress value that defaults to 0.
 */
package com.melvavik.payments.sdk.data.enums

sealed class ReceiptState {
    /**
     * These open classes compare by identity, so test for them with is rather than equality.
     */
    open class Initial: ReceiptState()
    open class PreValidation: ReceiptState()
    open class Incomplete: ReceiptState()
    data class InProgress(val message: String? = null, val progress: Int? = 0) : ReceiptState()
    data class Complete(val message: String? = null) : ReceiptState()
    data class Valid(val message: String? = null) : ReceiptState()
    data class Error(val message: String) : ReceiptState()
}
