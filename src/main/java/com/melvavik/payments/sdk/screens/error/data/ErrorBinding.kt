/*
 * Holds the error message and error kind for an error screen as observable data-binding state, and
 * derives bindable flags from the kind for the layout to read. Setting error or type notifies that
 * property's own binding id. The flags store nothing and are recomputed from type on each read.
 * Parcelling keeps no field values, so a recreated instance starts with both error and type null.
 */
package com.melvavik.payments.sdk.screens.error.data

import android.os.Parcel
import android.os.Parcelable
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import androidx.databinding.library.baseAdapters.BR
import com.melvavik.ono.common.modules.transaction.enums.PaymentType

class ErrorBinding : BaseObservable(), Parcelable {

    @get:Bindable
    var error: String? = null
        set(error) {
            field = error
            notifyPropertyChanged(BR.error)
        }

    @get:Bindable
    var type: ErrorType? = null
        set(errorType) {
            field = errorType
            notifyPropertyChanged(BR.type)
        }

    @get:Bindable
    val isTransactionError: Boolean
        get() {
            return type is ErrorType.TransactionError
        }

    @get:Bindable
    val isReceiptError: Boolean
        get() = type is ErrorType.ReceiptError

    @get:Bindable
    val isPrintError: Boolean
        get() = type is ErrorType.PrintError

    @get:Bindable
    val isReceiptViewable: Boolean
        get() {
            // Only transaction errors can offer a receipt. A TransactionError whose type is
            // DECLINED gives true, while any other kind, or a null type, falls through to false.
            val transactionError = type as? ErrorType.TransactionError
            return transactionError?.let {
                listOf(
                    TransactionErrorType.DECLINED,
                    TransactionErrorType.FAILED,
                    TransactionErrorType.SWITCH_REJECT,
                    TransactionErrorType.SWITCH_UNAUTHORISED
                ).contains(it.type)
            } ?: false
        }

    @get:Bindable
    val isShowingLink: Boolean
        get() {
            // Inside with(type) and the smart cast, the bare name type resolves to the matched
            // error's own nested type, not to this binding's property, so each branch compares
            // against that error's enum.
            with(type) {
                when (this) {
                    is ErrorType.TransactionError ->
                        return type == TransactionErrorType.HTTP_WHITE_LIST
                    is ErrorType.TerminalError ->
                        return type == TerminalErrorType.ALLOCATION
                    is ErrorType.RefundError ->
                        return type == RefundErrorType.FAILED
                    else -> {}
                }
            }
            // A null type, and any kind other than the three matched ones, shows no link.
            return false
        }

    @get:Bindable
    val isErrorDescriptionVisible: Boolean
        get() {
            with(type) {
                when (this) {
                    is ErrorType.TransactionError -> {
                        // paymentType is read from the transaction error. For any payment type
                        // other than CARD the description stays hidden, whatever the error type.
                        if (paymentType == PaymentType.CARD) {
                            when (type) {
                                TransactionErrorType.SWITCH_UNAUTHORISED,
                                TransactionErrorType.CANCELLED,
                                TransactionErrorType.APP_SELECTION_TIMED_OUT,
                                TransactionErrorType.SIGNATURE_TIMED_OUT,
                                TransactionErrorType.TIMED_OUT,
                                TransactionErrorType.HTTP_UNAUTHORISED,
                                TransactionErrorType.HTTP_WHITE_LIST,
                                TransactionErrorType.TERMINAL_DISCONNECTED,
                                TransactionErrorType.TERMINAL_BUSY,
                                TransactionErrorType.TERMINAL,
                                TransactionErrorType.BLUETOOTH_DISABLED,
                                TransactionErrorType.TERMINAL_UPDATE,
                                TransactionErrorType.DECLINED,
                                TransactionErrorType.QUIT_TRANSACTION_POLL,
                                TransactionErrorType.CANCEL_UNDETERMINED,
                                TransactionErrorType.OFFLINE -> return true
                                else -> return false
                            }
                        }
                        return false
                    }
                    else -> {}
                }
            }
            // Any non-transaction kind, including a null type, shows the description.
            return true
        }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(
        out: Parcel,
        flags: Int
    ) {
        // Only a constant is written, because error and type are not parcelled; createFromParcel
        // therefore returns a fresh instance with both null.
        out.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<ErrorBinding> {
        override fun createFromParcel(parcel: Parcel): ErrorBinding {
            parcel.readInt() // Always returns 1 thus is redundant
            return ErrorBinding()
        }

        override fun newArray(size: Int): Array<ErrorBinding?> {
            return arrayOfNulls(size)
        }
    }
}
