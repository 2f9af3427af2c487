/*
 * Holds the observable, parcelable state of a card transaction screen as open properties with null
 * or false defaults, for data binding layouts to read. Setters here only store the value and send
 * no change notice, so a subclass must override a property with a notifying setter for bound views
 * to refresh when it changes.
 */
package com.melvavik.payments.sdk.presentation.binding.transaction

import android.os.Parcelable

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable

import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.enums.PaymentType
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.payments.sdk.data.result.ReceiptInfo

/**
 * Declares neither writeToParcel nor describeContents, so each concrete subclass must supply them.
 */
abstract class ATransactionBinding : BaseObservable(), Parcelable {

    @Bindable
    open var amountInCents: Long? = null

    @Bindable
    open var currency: OnoCurrency? = null

    @Bindable
    open var tipInCents: Int? = null

    @Bindable
    open var paymentType: PaymentType? = null

    @Bindable
    open var totalInCents: Long? = null

    @Bindable
    open var shouldShowRetry: Boolean = false

    @Bindable
    open var shouldShowCancelFailed: Boolean = false

    @Bindable
    open var progress: TransactionState? = null

    @Bindable
    open var userDescription: String? = null

    @Bindable
    open var isCompleted: Boolean = false

    @Bindable
    open var isAbortable: Boolean = false

    @Bindable
    open var isBusy: Boolean = false

    @Bindable
    open var promptRemoveCard: Boolean = false

    @Bindable
    open var errorDetails: ErrorDetails? = null

    @Bindable
    open var shouldShowAssuranceNote: Boolean = false

    @Bindable
    open var receiptInfo: ReceiptInfo? = null

    @Bindable
    open var waitingForInsertOrSwipe: Boolean = false

    open var clientTransactionId: String? = null
}
