/*
 * Data Binding adapters that turn a transaction's state into the payment screen's card image,
 * amount text and card prompt text. setTransactionImage picks one of four per-device setters by
 * terminal type. Each setter then chooses a drawable from the transaction state and card prompt
 * mode. The amount adapters divide the amount by 100 and pass it with the currency to Localise, or
 * hide the view. The prompt adapter chooses between remove-card text, a P12 insert-only string and
 * the caller's default text. No state is kept between calls: each adapter reads only its arguments
 * and writes only to the given view.
 */
package com.melvavik.payments.sdk.screens.transaction.binding

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter
import com.melvavik.ono.common.localisation.Localise
import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.presentation.binding.transaction.TransactionBinding
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType

class TransactionViewBinding {
    companion object {
        /**
         * With Data Binding's default requireAll, this adapter is used only where a layout sets
         * both terminalType and transactionImage.
         */
        @JvmStatic
        @BindingAdapter(
            value = ["terminalType", "transactionImage"]
        )
        fun setTransactionImage(
            imageView: androidx.appcompat.widget.AppCompatImageView,
            terminalType: TerminalType?,
            transaction: TransactionBinding?
        ) {
            // If either value is missing, the method returns early without clearing the view, so
            // the image already shown stays in place.
            if (terminalType == null || transaction == null) return
            // QPOS_MINI maps to the Go set, PRO_LITE and M010 to the Pro set, and BLUEPAD_55 to
            // the Neo image; every other terminal type, P12 included, uses the Lite set.
            when (terminalType) {
                TerminalType.QPOS_MINI -> setTransactionGoImage(imageView, transaction)
                TerminalType.PRO_LITE, TerminalType.M010 -> setTransactionProImage(
                    imageView,
                    transaction
                )
                TerminalType.BLUEPAD_55 -> setTransactionNeoImage(imageView, transaction)
                else -> setTransactionLiteImage(imageView, transaction)
            }
        }

        /**
         * The Lite set has no tap image. ENTER_PIN gets the PIN image, and PRESENT_CARD is split
         * by prompt mode; any other mode and any other state fall back to the insert-or-swipe
         * image.
         */
        private fun setTransactionLiteImage(
            imageView: androidx.appcompat.widget.AppCompatImageView,
            binding: TransactionBinding
        ) {
            // Example: state PRESENT_CARD with mode SWIPE_ONLY_WITH_FORCED_PIN shows
            // img_lite_swipe, the same image as plain SWIPE_ONLY, because the forced-PIN variants
            // share their base mode's image.
            when (binding.state) {
                TransactionState.ENTER_PIN -> imageView.setImageDrawable(
                    ContextCompat.getDrawable(imageView.context, R.drawable.img_lite_enter_pin)
                )
                TransactionState.PRESENT_CARD -> {
                    when (binding.cardPresentationMode) {
                        CardPromptMode.INSERT_ONLY -> imageView.setImageDrawable(
                            ContextCompat.getDrawable(
                                imageView.context,
                                R.drawable.img_lite_insert
                            )
                        )
                        CardPromptMode.SWIPE_ONLY_WITH_FORCED_PIN, CardPromptMode.SWIPE_ONLY -> imageView.setImageDrawable(
                            ContextCompat.getDrawable(
                                imageView.context,
                                R.drawable.img_lite_swipe
                            )
                        )
                        else -> imageView.setImageDrawable(
                            ContextCompat.getDrawable(
                                imageView.context,
                                R.drawable.img_lite_insert_swipe
                            )
                        )
                    }
                }
                else -> imageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        imageView.context,
                        R.drawable.img_lite_insert_swipe
                    )
                )
            }
        }

        /**
         * The Pro set splits PRESENT_CARD four ways. Modes not named here, and a null mode, show
         * the tap-and-insert image. That image is also used for every state other than ENTER_PIN
         * and PRESENT_CARD.
         */
        private fun setTransactionProImage(
            imageView: androidx.appcompat.widget.AppCompatImageView,
            binding: TransactionBinding
        ) {
            when (binding.state) {
                TransactionState.ENTER_PIN -> imageView.setImageDrawable(
                    ContextCompat.getDrawable(imageView.context, R.drawable.img_pro_enter_pin)
                )
                TransactionState.PRESENT_CARD -> {
                    // Example: INSERT_OR_SWIPE_WITH_FORCED_PIN shows img_pro_insert_swipe, while a
                    // mode outside the three named groups shows img_pro_tap_insert.
                    when (binding.cardPresentationMode) {
                        CardPromptMode.INSERT_ONLY -> imageView.setImageDrawable(
                            ContextCompat.getDrawable(
                                imageView.context,
                                R.drawable.img_pro_insert
                            )
                        )
                        CardPromptMode.SWIPE_ONLY_WITH_FORCED_PIN, CardPromptMode.SWIPE_ONLY -> imageView.setImageDrawable(
                            ContextCompat.getDrawable(
                                imageView.context,
                                R.drawable.img_pro_swipe
                            )
                        )
                        CardPromptMode.INSERT_OR_SWIPE_WITH_FORCED_PIN, CardPromptMode.INSERT_OR_SWIPE -> imageView.setImageDrawable(
                            ContextCompat.getDrawable(
                                imageView.context,
                                R.drawable.img_pro_insert_swipe
                            )
                        )
                        else -> imageView.setImageDrawable(
                            ContextCompat.getDrawable(
                                imageView.context,
                                R.drawable.img_pro_tap_insert
                            )
                        )
                    }
                }
                else -> imageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        imageView.context,
                        R.drawable.img_pro_tap_insert
                    )
                )
            }
        }

        /**
         * This follows the same branches as the Pro setter, using go drawables. A prompt mode
         * added to one setter needs the matching branch in the other to keep the two devices
         * alike.
         */
        private fun setTransactionGoImage(
            imageView: androidx.appcompat.widget.AppCompatImageView,
            binding: TransactionBinding
        ) {
            when (binding.state) {
                TransactionState.ENTER_PIN -> imageView.setImageDrawable(
                    ContextCompat.getDrawable(imageView.context, R.drawable.img_go_enter_pin)
                )
                TransactionState.PRESENT_CARD -> {
                    when (binding.cardPresentationMode) {
                        CardPromptMode.INSERT_ONLY -> imageView.setImageDrawable(
                            ContextCompat.getDrawable(
                                imageView.context,
                                R.drawable.img_go_insert
                            )
                        )
                        CardPromptMode.SWIPE_ONLY_WITH_FORCED_PIN, CardPromptMode.SWIPE_ONLY -> imageView.setImageDrawable(
                            ContextCompat.getDrawable(
                                imageView.context,
                                R.drawable.img_go_swipe
                            )
                        )
                        CardPromptMode.INSERT_OR_SWIPE_WITH_FORCED_PIN, CardPromptMode.INSERT_OR_SWIPE -> imageView.setImageDrawable(
                            ContextCompat.getDrawable(
                                imageView.context,
                                R.drawable.img_go_insert_swipe
                            )
                        )
                        else -> imageView.setImageDrawable(
                            ContextCompat.getDrawable(
                                imageView.context,
                                R.drawable.img_go_tap_insert
                            )
                        )
                    }
                }
                else -> imageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        imageView.context,
                        R.drawable.img_go_tap_insert
                    )
                )
            }
        }

        /**
         * The binding argument is not read, so state changes never change the image for this
         * terminal.
         */
        private fun setTransactionNeoImage(
            imageView: androidx.appcompat.widget.AppCompatImageView,
            binding: TransactionBinding
        ) {
            // Neo uses the select image for all states
            imageView.setImageDrawable(
                ContextCompat.getDrawable(
                    imageView.context,
                    R.drawable.img_neo_select
                )
            )
        }

        @JvmStatic
        @BindingAdapter(
            value = ["amount", "currency"]
        )
        /**
         * Dividing by 100.0 gives a Double, so 1250 becomes 12.5 before Localise formats it with
         * the currency. If either value is null, the text is left as it was and the view is set to
         * GONE. This branch never sets the view back to VISIBLE.
         */
        fun setCurrencyAmount(view: TextView, amount: Long?, currency: OnoCurrency?) {
            if (amount != null && currency != null) view.text =
                Localise.currencyAndAmount(amount / 100.0, currency) else view.visibility =
                View.GONE
        }

        @JvmStatic
        @BindingAdapter(
            value = ["amount", "currency", "progress"]
        )
        fun setCurrencyAmountProgress(
            view: TextView,
            amount: Long?,
            currency: OnoCurrency?,
            progress: TransactionState?
        ) {
            // The branch order matters. TIP_AWAITING is checked first, so the tip description
            // replaces the amount even when both amount and currency are present. A null progress
            // or any other state falls through to the amount formatting, as in setCurrencyAmount.
            when {
                progress != null && progress == TransactionState.TIP_AWAITING ->
                    view.text = view.context.getString(R.string.paymentsSdk_tip_description)
                // Example: amount 999 with progress PRESENT_CARD gives 9.99 formatted for the
                // currency. The same amount with TIP_AWAITING shows the tip text instead.
                amount != null && currency != null ->
                    view.text = Localise.currencyAndAmount(amount / 100.0, currency)
                else -> view.visibility = View.GONE
            }
        }

        @JvmStatic
        @BindingAdapter(
            value = [
                "promptRemoveCard",
                "defaultUserDescription",
                "terminalType",
                "waitingForInsertOrSwipe"
            ]
        )
        /**
         * The priority runs from the remove-card prompt, to the P12 insert-only prompt while
         * waiting for insert or swipe, to the default description. Example: P12, waiting true and
         * no remove prompt shows the insert-only string. Any other terminal with the same flags
         * shows defaultUserDescription.
         */
        fun setCardActionPrompt(
            view: TextView,
            promptRemoveCard: Boolean,
            defaultUserDescription: String,
            terminalType: TerminalType,
            isWaitingForInsertOrSwipe: Boolean
        ) {
            // Every branch assigns text and none touches visibility, so this adapter never hides
            // the view.
            view.text = if (promptRemoveCard) {
                view.context.getString(R.string.paymentsSdk_remove_card_description)
            } else if (terminalType == TerminalType.P12 && isWaitingForInsertOrSwipe) {
                view.context.getString(R.string.onoSDK_insert_only)
            } else {
                defaultUserDescription
            }
        }
    }
}
