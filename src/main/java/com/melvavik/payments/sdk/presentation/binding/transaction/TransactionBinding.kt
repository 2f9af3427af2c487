/*
 * Concrete binding for the transaction screen. Most inherited properties are overridden with
 * setters that store the value and then call notifyPropertyChanged with a BR id, so bound views
 * refresh. It adds the transaction state, card prompt mode and presentation type, which the
 * extension checks in TransactionBindingKt read. tipInCents, totalInCents, errorDetails and
 * shouldShowAssuranceNote are not overridden and keep the parent's non-notifying setters.
 */
package com.melvavik.payments.sdk.presentation.binding.transaction

import android.os.Parcelable

import androidx.databinding.Bindable
import androidx.databinding.library.baseAdapters.BR

import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.enums.PaymentType
import com.melvavik.ono.common.modules.transaction.enums.PresentationMode
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.payments.sdk.data.result.ReceiptInfo

import kotlinx.parcelize.Parcelize

@Parcelize
class TransactionBinding : ATransactionBinding(), Parcelable {

    /**
     * The field is written before the notify call so that any listener reading the getter when
     * notified gets the new value, not the old one. Each setter below follows the same order.
     */
    @Bindable
    override var amountInCents: Long? = null
        set(value) {
            field = value
            notifyPropertyChanged(BR.amountInCents)
        }

    /**
     * Read by isTransactionInitializing, isTransactionAborting and isSubmittingSignature. It is
     * kept apart from the inherited progress property.
     */
    @Bindable
    var state: TransactionState? = null
        set(value) {
            field = value
            notifyPropertyChanged(BR.state)
        }

    @Bindable
    override var currency: OnoCurrency? = null
        set(value) {
            field = value
            notifyPropertyChanged(BR.currency)
        }

    /**
     * Combined with a transaction's state in isWaitingForInsertionOrSwipe.
     */
    @Bindable
    var cardPresentationMode: CardPromptMode? = null
        set(value) {
            field = value
            notifyPropertyChanged(BR.cardPresentationMode)
        }

    @Bindable
    var type: PresentationMode? = null
        set(value) {
            field = value
            notifyPropertyChanged(BR.type)
        }

    @Bindable
    override var paymentType: PaymentType? = null
        set(value) {
            field = value
            notifyPropertyChanged(BR.paymentType)
        }

    @Bindable
    override var shouldShowRetry: Boolean = false
        set(value) {
            field = value
            notifyPropertyChanged(BR.shouldShowRetry)
        }

    @Bindable
    override var shouldShowCancelFailed: Boolean = false
        set(value) {
            field = value
            notifyPropertyChanged(BR.shouldShowCancelFailed)
        }

    @Bindable
    override var userDescription: String? = null
        set(value) {
            field = value
            notifyPropertyChanged(BR.userDescription)
        }

    @Bindable
    override var isCompleted: Boolean = false
        set(value) {
            field = value
            notifyPropertyChanged(BR.isCompleted)
        }

    @Bindable
    override var isAbortable: Boolean = false
        set(value) {
            field = value
            notifyPropertyChanged(BR.isAbortable)
        }

    @Bindable
    override var isBusy: Boolean = false
        set(value) {
            field = value
            notifyPropertyChanged(BR.isBusy)
        }

    @Bindable
    override var promptRemoveCard: Boolean = false
        set(value) {
            field = value
            notifyPropertyChanged(BR.promptRemoveCard)
        }

    override var receiptInfo: ReceiptInfo? = null
        set(value) {
            field = value
            notifyPropertyChanged(BR.receiptInfo)
        }

    @Bindable
    override var progress: TransactionState? = null
        set(value) {
            field = value
            notifyPropertyChanged(BR.state)
        }

    @Bindable
    override var waitingForInsertOrSwipe: Boolean = false
        set(value) {
            field = value
            notifyPropertyChanged(BR.waitingForInsertOrSwipe)
        }

    /**
     * Overridden without a notifying setter, so its changes reach no bound view.
     */
    override var clientTransactionId: String? = null
}
