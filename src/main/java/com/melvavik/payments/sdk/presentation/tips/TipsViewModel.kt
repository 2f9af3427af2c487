/*
 * Runs a tip prompt on top of an amount keypad. promptAddTip stores the sale amount and currency,
 * fills in three percentage options and the total, and starts a 60-second timeout. Picking an
 * option, or typing a custom tip on the keypad, updates tipAmount, the display fields and the
 * total. Each screen change is posted as a TipState through tipState, and analytics maps go out
 * through tipTracking. promptAddTip must run first, because every percentage and total is built
 * from the saleAmount and currency it stores.
 */
package com.melvavik.payments.sdk.presentation.tips

import android.content.Context

import androidx.annotation.VisibleForTesting
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.extensions.toDisplayAmount
import com.melvavik.payments.sdk.presentation.ViewState
import com.melvavik.payments.sdk.presentation.ViewState.Status
import com.melvavik.payments.sdk.presentation.delegate.NavigationBarDelegate
import com.melvavik.payments.sdk.screens.core.listeners.OnCancelListener

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Extends EnterAmountViewModel and reuses its amount, displayAmount, setAmount, setMinAmount and
 * keypad handlers for the custom tip entry.
 */
class TipsViewModel : EnterAmountViewModel(), NavigationBarDelegate, LifecycleObserver {

    private var onCancelListener: OnCancelListener? = null

    /**
     * Each trackEvent call replaces this value with a new map of analytics properties.
     */
    private val _tipTracking = MutableLiveData<Map<String, Any>>()

    val tipTracking: LiveData<Map<String, Any>>
        get() = _tipTracking

    @VisibleForTesting
    internal val _tipState = MutableLiveData<ViewState<TipState>>()

    val tipState: LiveData<ViewState<TipState>>
        get() = _tipState

    /**
     * True only while the custom tip keypad is showing, and onLeftButton uses it to choose between
     * going back to the options and cancelling.
     */
    private var isCustomTipsViewVisible: Boolean = false
    /**
     * Set by promptAddTip, and zero when that call receives a null amount.
     */
    private var saleAmount: Long = ZERO_AMOUNT
    /**
     * Holds the pending timeout coroutine, and is null when no timeout is running.
     */
    private var timeoutJob: Job? = null

    val tipDisplayAmount: ObservableField<String> = ObservableField<String>()
    val totalDisplayAmount: ObservableField<String> = ObservableField<String>()
    val beforeDisplayAmount: ObservableField<String> = ObservableField<String>()
    val tipPercentageOptionOne = ObservableField<String>()
    val tipPercentageOptionTwo = ObservableField<String>()
    val tipPercentageOptionThree = ObservableField<String>()
    val tipPercentageOptionFour = ObservableField<String>()

    /** Currently selected tip, taken from a percentage option or from the custom entry. */
    private var tipAmount: Long = 0L
    /**
     * 0 means no tip, 1 to 3 are the percentage options and 4 is a custom tip; updateChargeButton
     * treats any non-zero value as having a tip.
     */
    val tipOptionSelected = ObservableInt(0)


    /**
     * onPayConfirm posts Completed only while this is true, and every path in this class sets it
     * to true.
     */
    val isConfirmButtonEnabled = ObservableBoolean(true)


    /**
     * Holds the event name picked by updateChargeButton from the current selection.
     */
    private var chargeButtonAnalytics: String = SEGMENT_PAY_WITHOUT_TIP
    private var currency = OnoCurrency.ZAR

    override fun onDone() {
        // Do nothing
    }

    fun setOnCancelListener(listener: OnCancelListener?) {
        onCancelListener = listener
    }

    /**
     * For example, an amount of 1234 gives options of 123 (12340 / 100, remainder 40), 185 (18510,
     * remainder 10) and 247 (24680, remainder 80, so rounded up). The total adds whatever
     * tipAmount already holds, because this method does not reset it.
     */
    fun promptAddTip(amount: Long?, currency: OnoCurrency) {
        this.saleAmount = amount ?: 0L
        this.currency = currency
        val optionOneAmount = calculateTipPercentageAmount(TIP_OPTION_ONE_PERCENTAGE, saleAmount)
        val optionTwoAmount = calculateTipPercentageAmount(TIP_OPTION_TWO_PERCENTAGE, saleAmount)
        val optionThreeAmount =
            calculateTipPercentageAmount(TIP_OPTION_THREE_PERCENTAGE, saleAmount)

        beforeDisplayAmount.set("${saleAmount.toDisplayAmount(currencyCode = currency.currencyCode)} ")
        updateTotalAmount()

        tipPercentageOptionOne.set(optionOneAmount.toDisplayAmount())
        tipPercentageOptionTwo.set(optionTwoAmount.toDisplayAmount())
        tipPercentageOptionThree.set(optionThreeAmount.toDisplayAmount())
        tipPercentageOptionFour.set(null)
        updateChargeButton()
        resetTimeoutObserver()
        isConfirmButtonEnabled.set(true)

        // postValue keeps only the latest pending value, so an observer may receive just AddTip
        // and never see LOADING.
        viewModelScope.launch {
            _tipState.postValue(ViewState(Status.LOADING))
            _tipState.postValue(ViewState(Status.SUCCESS, TipState.AddTip))
        }
    }

    fun tipAmount(): Long = tipAmount

    fun saleAmount(): Long = saleAmount

    /**
     * The tip text is built as "option (label)". For example, option 2 gives "2 (15%)", option 4
     * gives "4 (custom)", and an unknown option 7 gives "7 (7)".
     */
    private fun trackTipAnalyticsProperties(button: String, tipOption: Int) {
        val tipAmountText = when (tipOption) {
            TIP_OPTION_ONE -> "$TIP_OPTION_ONE_PERCENTAGE%"
            TIP_OPTION_TWO -> "$TIP_OPTION_TWO_PERCENTAGE%"
            TIP_OPTION_THREE -> "$TIP_OPTION_THREE_PERCENTAGE%"
            TIP_OPTION_FOUR -> TIP_OPTION_FOUR_PERCENTAGE
            else -> tipOption.toString()
        }
        trackEvent(
            mapOf(
                TrackingHelper.appendButtonName(button),
                Pair(
                    SEGMENT_PROPERTY_TIP_PERCENT,
                    "$tipOption ($tipAmountText)"
                )
            )
        )

    }

    /**
     * A percentage option confirms at once through onPayConfirm, while option 4 only opens the
     * custom keypad and waits for enterPressed.
     */
    fun onTipSelected(tipOption: Int) {
        isConfirmButtonEnabled.set(true)
        trackTipAnalyticsProperties(SEGMENT_TIP_SELECTED, tipOption)
        tipOptionSelected.set(tipOption)
        updateTipFromOption(tipOption, true)
        if (tipOption != TIP_OPTION_FOUR) onPayConfirm()
    }


    private fun updateTipFromOption(tipOption: Int, selected: Boolean) {
        // An unselected option, or an unknown option number, gives a zero tip, which clears
        // tipDisplayAmount below.
        val tipAmount = if (!selected) ZERO_AMOUNT else when (tipOption) {
            TIP_OPTION_ONE -> calculateTipPercentageAmount(
                TIP_OPTION_ONE_PERCENTAGE,
                saleAmount
            )
            TIP_OPTION_TWO -> calculateTipPercentageAmount(
                TIP_OPTION_TWO_PERCENTAGE,
                saleAmount
            )
            TIP_OPTION_THREE -> calculateTipPercentageAmount(
                TIP_OPTION_THREE_PERCENTAGE,
                saleAmount
            )
            // Resets the keypad to zero with a minimum of MIN_TIP_AMOUNT and switches to
            // CustomTip. The early return leaves tipAmount and the totals unchanged until keypad
            // input reaches updateCustomTipAmount.
            TIP_OPTION_FOUR -> {
                displayAmount.set(ZERO_AMOUNT.toDisplayAmount(currencyCode = currency.currencyCode))
                setMinAmount(MIN_TIP_AMOUNT)
                setAmount(ZERO_AMOUNT)
                isCustomTipsViewVisible = true
                viewModelScope.launch {
                    _tipState.postValue(ViewState(Status.SUCCESS, TipState.CustomTip))
                }
                return
            }
            else -> ZERO_AMOUNT
        }
        this.tipAmount = tipAmount
        if (tipAmount == 0L) {
            tipDisplayAmount.set(null)
        } else {
            tipDisplayAmount.set(tipAmount.toDisplayAmount(currencyCode = currency.currencyCode))
        }
        // A percentage tip replaces any custom amount, so the custom option's label is cleared.
        tipPercentageOptionFour.set(null)
        updateTotalAmount()
        updateChargeButton()

    }

    private fun updateChargeButton() {
        val hasTip = tipOptionSelected.get() != 0

        chargeButtonAnalytics = when (hasTip) {
            true -> SEGMENT_PAY_WITH_TIP
            false -> SEGMENT_PAY_WITHOUT_TIP
        }
    }

    /**
     * Rounds half up on the last two digits of amount × percentage. For example, 999 at 15% gives
     * 14985, the remainder 85 is at least 50, so the result is 149 + 1 = 150. A percentage of zero
     * or less returns 0.
     */
    private fun calculateTipPercentageAmount(percentage: Int, originalAmount: Long): Long {
        val scaledAmount = originalAmount * percentage
        val roundDecider = scaledAmount % FULL_PERCENTAGE
        val roundedUpIfNeeded: Long = if (roundDecider < FIFTY_CENTS) 0 else 1
        if (percentage > 0) {
            return (scaledAmount / FULL_PERCENTAGE) + roundedUpIfNeeded
        }

        return 0L
    }

    /**
     * On the custom keypad, this drops the typed tip and returns to the options. Otherwise it
     * hands off to the base class, notifies the cancel listener and stops the timeout.
     */
    override fun onLeftButton() {
        if (isCustomTipsViewVisible) {
            trackEvent(mapOf(TrackingHelper.appendButtonName(SEGMENT_BACK_FROM_CUSTOM_TIP_CLICKED)))
            isCustomTipsViewVisible = false
            // The amount must be zero before updateCustomTipAmount runs, so that it clears the
            // selection and the tip display.
            amount.set(0)
            tipAmount = 0L
            updateCustomTipAmount()
            viewModelScope.launch {
                _tipState.postValue(ViewState(Status.SUCCESS, TipState.AddTip))
            }
        } else {
            super.onLeftButton()
            onCancelListener?.onCancel()
            cancelTimeoutObserver()
        }
    }

    /**
     * Clears every tip value, posts Cancelled and stops the timeout.
     */
    fun cancelTipEntry() {
        clearValues()

        viewModelScope.launch {
            _tipState.postValue(ViewState(Status.SUCCESS, TipState.Cancelled))
        }
        cancelTimeoutObserver()
    }

    /**
     * setAmount runs before updateCustomTipAmount because that method reads the keypad amount back
     * into tipAmount. updateTotalAmount then shows the sale amount alone.
     */
    private fun clearValues() {
        tipPercentageOptionFour.set(null)
        tipOptionSelected.set(0)
        tipAmount = 0L
        tipDisplayAmount.set(null)
        setAmount(ZERO_AMOUNT)
        updateCustomTipAmount()
        updateTotalAmount()
        cancelTimeoutObserver()
        isConfirmButtonEnabled.set(true)
    }

    /**
     * After the base class updates the keypad amount, the amount is copied into the custom tip and
     * the inactivity timeout starts over.
     */
    override fun buttonPressed(digit: Int) {
        super.buttonPressed(digit)
        updateCustomTipAmount()
        resetTimeoutObserver()
    }

    override fun deletePressed() {
        super.deletePressed()
        updateCustomTipAmount()
        resetTimeoutObserver()
    }

    /**
     * Returns true whatever the base call returned.
     */
    override fun deleteLongPressed(): Boolean {
        super.deleteLongPressed()
        updateCustomTipAmount()
        resetTimeoutObserver()
        return true
    }

    /**
     * The Completed state depends on the enabled flag, but the timeout is stopped in every case.
     */
    fun onPayConfirm() {

        if (isConfirmButtonEnabled.get()) {
            viewModelScope.launch {
                _tipState.postValue(ViewState(Status.SUCCESS, TipState.Completed))
            }
        }

        cancelTimeoutObserver()
    }

    /**
     * Accepts the typed custom tip. It posts AddTip and then Completed, and since both use
     * postValue, observers may see only Completed.
     */
    override fun enterPressed(context: Context) {
        trackEvent(mapOf(TrackingHelper.appendButtonName(SEGMENT_ENTER_CLICKED)))
        isCustomTipsViewVisible = false
        updateTotalAmount()
        updateChargeButton()

        viewModelScope.launch {
            _tipState.postValue(ViewState(Status.SUCCESS, TipState.AddTip))
        }

        onPayConfirm()
    }

    /**
     * For example, a sale of 1234 with a tip of 185 shows a total of 1419.
     */
    private fun updateTotalAmount() {
        val total = saleAmount + tipAmount

        totalDisplayAmount.set(total.toDisplayAmount(currencyCode = currency.currencyCode))
    }

    /**
     * A zero amount resets the selection to 0, so the charge button reads as no tip. Any other
     * amount selects option 4 and shows the value in both the tip field and the custom option
     * field.
     */
    private fun updateCustomTipAmount() {
        tipAmount = amount.get()
        val tipDisplayValue = tipAmount.toDisplayAmount(currencyCode = currency.currencyCode)
        if (amount.get() == ZERO_AMOUNT) {
            tipOptionSelected.set(0)
            tipDisplayAmount.set(null)
            tipPercentageOptionFour.set(null)
        } else {
            tipOptionSelected.set(TIP_OPTION_FOUR)
            tipDisplayAmount.set(tipDisplayValue)
            tipPercentageOptionFour.set(tipDisplayValue)
        }
        updateTotalAmount()
        updateChargeButton()
    }

    /**
     * Launching on viewModelScope runs the setValue call on the main thread, which LiveData
     * requires for setValue.
     */
    private fun trackEvent(properties: Map<String, Any>) {
        viewModelScope.launch {
            _tipTracking.value = properties
        }
    }

    /**
     * Cancels any earlier timer and starts a new one. If nothing cancels it within
     * AUTO_TIMEOUT_MILLIS, it posts Timeout and clears timeoutJob.
     */
    private fun resetTimeoutObserver() {
        timeoutJob?.cancel()
        timeoutJob = viewModelScope.launch {
            delay(AUTO_TIMEOUT_MILLIS)
            viewModelScope.launch {
                _tipState.postValue(ViewState(Status.SUCCESS, TipState.Timeout))
            }
            timeoutJob = null
        }
    }

    private fun cancelTimeoutObserver() {
        timeoutJob?.cancel()
        timeoutJob = null
    }


    /**
     * The option numbers are the values stored in tipOptionSelected. Options 1 to 3 map to the
     * percentages below, and option 4 uses the "custom" label in analytics.
     */
    companion object {
        private const val TIP_OPTION_ONE = 1
        private const val TIP_OPTION_TWO = 2
        private const val TIP_OPTION_THREE = 3
        private const val TIP_OPTION_FOUR = 4

        private const val TIP_OPTION_ONE_PERCENTAGE = 10
        private const val TIP_OPTION_TWO_PERCENTAGE = 15
        private const val TIP_OPTION_THREE_PERCENTAGE = 20
        private const val TIP_OPTION_FOUR_PERCENTAGE = "custom"

        private const val FIFTY_CENTS = 50L
        private const val FULL_PERCENTAGE = 100L
        private const val MIN_TIP_AMOUNT = 1L
        private const val AUTO_TIMEOUT_MILLIS = 60000L

        private const val SEGMENT_ENTER_CLICKED = "new_sale_custom_tip_accepted_clicked"
        private const val SEGMENT_PAY_WITHOUT_TIP = "new_sale_pay_without_tip_clicked"
        private const val SEGMENT_PAY_WITH_TIP = "new_sale_pay_with_tip_clicked"
        private const val SEGMENT_BACK_FROM_CUSTOM_TIP_CLICKED =
            "new_sale_custom_tip_cancelled_clicked"
        private const val SEGMENT_TIP_SELECTED = "new_sale_tip_selected_clicked"
        private const val SEGMENT_PROPERTY_TIP_PERCENT = "tip_perc"

        private const val ZERO_AMOUNT: Long = 0
    }
}
