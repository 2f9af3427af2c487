/*
 * Builds an amount from keypad presses and exposes it, its display text and three button flags as
 * observable fields for data binding. Every change goes through setAmount, which stores the value,
 * recomputes the flags and refreshes the display text. A digit press appends a digit, the hundred
 * key appends two zeros, delete drops the last digit and a long press or the left navigation
 * button resets to zero.
 */
package com.melvavik.payments.sdk.presentation.tips

import android.content.Context

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableLong

import com.melvavik.payments.sdk.extensions.toDisplayAmount
import com.melvavik.payments.sdk.presentation.common.BaseViewModel
import com.melvavik.payments.sdk.presentation.delegate.EnterAmountDelegate
import com.melvavik.payments.sdk.presentation.delegate.NavigationBarDelegate

open class EnterAmountViewModel : BaseViewModel(), EnterAmountDelegate, NavigationBarDelegate {
    /**
     * This literal is only the starting text. It is replaced by toDisplayAmount output on the
     * first setAmount call.
     */
    val displayAmount = ObservableField("R0.00")
    val amount = ObservableLong(0L)
    private val minAmount = ObservableLong(0L)
    val isEnterBtnEnabled = ObservableBoolean(false)
    val isDeleteBtnEnabled = ObservableBoolean(false)
    /**
     * This flag is recomputed only in setAmount, not in updateButtons, so a later setMinAmount
     * leaves it unchanged. It needs the amount to be strictly above the minimum, while the enter
     * flag accepts an equal amount. For example, with a minimum of 500 and an amount of 500, enter
     * is enabled but charge is not.
     */
    val isChargeButtonEnabled = ObservableBoolean(false)

    /**
     * This recomputes the enter and delete flags against the new minimum without changing the
     * amount.
     */
    fun setMinAmount(minAmount: Long) {
        this.minAmount.set(minAmount)
        updateButtons()
    }

    fun setAmount(amount: Long) {
        this.amount.set(amount)
        isChargeButtonEnabled.set(amount > minAmount.get())
        updateButtons()
        updateDisplayAmount()
    }

    private fun updateDisplayAmount() {
        displayAmount.set(this.amount.get().toDisplayAmount())
    }

    private fun updateButtons() {
        isEnterBtnEnabled.set(this.amount.get() >= this.minAmount.get())
        isDeleteBtnEnabled.set(this.amount.get() > 0)
    }

    override fun onDone() {
        // no action
    }

    override fun onLeftButton() {
        clearValues()
    }

    override fun buttonPressed(id: Int) {
        // The guard counts the digits of the current amount. At eight digits, such as 12345678,
        // presses are ignored. A seven-digit value can still grow to eight digits with a digit
        // key, or to nine with the hundred key, so 1234567 becomes 123456700.
        if (amount.get().toString().length < MAX_AMOUNT_DIGITS) {
            setAmount(
                when (id) {
                    in 0..9 -> (amount.get() * ADD_DIGIT) + id
                    // The digit range is checked first, so id 100 reaches this branch and appends
                    // two zeros, turning 25 into 2500. Any other id keeps the amount but still
                    // goes through setAmount.
                    HUNDRED_AMOUNT.toInt() -> amount.get() * HUNDRED_AMOUNT
                    else -> amount.get()
                }
            )
            updateDisplayAmount()
        }
    }

    override fun deletePressed() {
        // Integer division drops the last digit, so 1234 becomes 123. Zero stays zero, so no empty
        // check is needed.
        setAmount(amount.get() / REMOVE_DIGIT)
        updateDisplayAmount()
    }

    /**
     * Clears the amount and returns true to report the long press as handled.
     */
    override fun deleteLongPressed(): Boolean {
        clearValues()
        return true
    }

    override fun enterPressed(context: Context) {
        // no action
    }

    /**
     * Resetting to zero disables delete and charge. Enter stays enabled only while the minimum is
     * zero.
     */
    private fun clearValues() {
        setAmount(0L)
        updateDisplayAmount()
    }

    companion object {
        private const val MAX_AMOUNT_DIGITS = 8
        private const val MAX_DIGIT_AMOUNT = 10
        private const val ADD_DIGIT = 10
        private const val REMOVE_DIGIT = 10
        private const val HUNDRED_AMOUNT = 100L
    }
}
