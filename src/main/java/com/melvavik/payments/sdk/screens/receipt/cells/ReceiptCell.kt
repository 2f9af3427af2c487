/*
 * Holds the settings for one receipt entry row (icon, texts, input type and handlers) and keeps a
 * mutable state that is reported to an optional listener whenever it changes.
 */
package com.melvavik.payments.sdk.screens.receipt.cells

import android.text.InputType
import com.melvavik.payments.sdk.data.delegates.ReceiptDelegate
import com.melvavik.payments.sdk.data.enums.ReceiptState
import com.melvavik.payments.sdk.data.enums.SupportedReceiptType
import com.melvavik.payments.sdk.screens.receipt.views.ReceiptContainerView

data class ReceiptCell(

    val isTransaction: Boolean,

    val type: SupportedReceiptType,

    var state: ReceiptState,

    val drawable: Int,

    val hintText: String,

    val labelText: String,

    val buttonText: String,

    val inputType: Int = InputType.TYPE_CLASS_TEXT,

    val callback: ReceiptDelegate,

    val buttonClickHandler: ReceiptContainerView.ReceiptButtonHandler,

    val stateChangeHandler: ReceiptContainerView.ReceiptStateChangeHandler?,

    val printErrorHandler: ReceiptContainerView.ReceiptPrintErrorHandler?

) {

    fun changeState(_state: ReceiptState) {
        state = _state
        // Runs after the assignment, so state already holds the new value when the handler fires;
        // with a null handler the change goes unreported.
        stateChangeHandler?.onStateChanged(_state)
    }

}
