/*
 * Builds the receipt input area from the receipt types a ReceiptDelegate supports. bind turns each
 * supported type into a ReceiptCell, and refreshLayout clears the container and adds one view per
 * cell. The view class depends on the cell type, and each view's tag holds that type. getInput and
 * setState later find those views by class and tag, so both depend on bind having run first.
 */
package com.melvavik.payments.sdk.screens.receipt.views

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.view.children
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.data.delegates.ReceiptDelegate
import com.melvavik.payments.sdk.data.enums.ReceiptState
import com.melvavik.payments.sdk.data.enums.SupportedReceiptType
import com.melvavik.payments.sdk.data.enums.SupportedReceiptType.EMAIL
import com.melvavik.payments.sdk.data.enums.SupportedReceiptType.EMAIL_OR_SMS
import com.melvavik.payments.sdk.data.enums.SupportedReceiptType.PRINT
import com.melvavik.payments.sdk.data.enums.SupportedReceiptType.SMS
import com.melvavik.payments.sdk.data.enums.SupportedReceiptType.VIEW
import com.melvavik.payments.sdk.databinding.LayoutReceiptContainerBinding
import com.melvavik.payments.sdk.screens.receipt.cells.ReceiptCell

/**
 * Vertical container that rebuilds one child view per receipt cell on each bind. getInput and
 * setState reach those children by view type and by the cell type stored in each view's tag.
 */
class ReceiptContainerView : LinearLayout {

    /**
     * Each of the three constructors calls init, so the binding is inflated whichever one the
     * framework or caller uses.
     */
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle,
    ) {
        init()
    }

    /**
     * Assigned in init, which every constructor runs, so it is set before any other member can be
     * called.
     */
    private lateinit var mBinding: LayoutReceiptContainerBinding

    private fun init() {
        orientation = VERTICAL
        // With attachToRoot true, the inflated content becomes this container's child, but the
        // first refreshLayout removes it.
        mBinding = LayoutReceiptContainerBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * SMS and EMAIL each map to the ReceiptCompositeInputView whose tag holds that cell type.
     * PRINT and VIEW give null. If no child of the needed type exists, casting the
     * null find result throws, so call this only after bind has added that view.
     */
    fun getInput(receiptType: SupportedReceiptType): String? = children.run {
        // PRINT, VIEW and any unmatched type yield null, and the safe call then returns null
        // instead of reading text.
        when (receiptType) {
            // Only the view class is checked here, so the first ReceiptInputView in child order is
            // used.
            EMAIL_OR_SMS -> find { it is ReceiptInputView } as ReceiptView
            // The tag comparison works because refreshLayout stores the cell's enum type as each
            // view's tag.
            SMS, EMAIL -> find { it is ReceiptCompositeInputView && it.tag == receiptType } as ReceiptView
            else -> null
        }
    }?.getText()

    /**
     * Same lookup and precondition as getInput. SMS and EMAIL share one view type, so the tag
     * selects the composite input bound to the requested cell type.
     */
    fun setState(receiptType: SupportedReceiptType, state: ReceiptState) {
        when (receiptType) {
            // As in getInput, EMAIL_OR_SMS takes the first ReceiptInputView regardless of tag.
            EMAIL_OR_SMS -> children.find { it is ReceiptInputView } as ReceiptView
            SMS, EMAIL -> children.find { it is ReceiptCompositeInputView && it.tag == receiptType } as ReceiptView
            else -> null
        }?.setState(state)
    }

    /**
     * Every cell built in bind carries this handler. ReceiptHtmlView calls onButtonClicked with
     * its cell type when its button is tapped.
     */
    interface ReceiptButtonHandler {
        fun onButtonClicked(type: SupportedReceiptType)

        fun onSubmitClicked(type: SupportedReceiptType)
    }

    /**
     * Passed unchanged to every cell and may be null.
     */
    interface ReceiptPrintErrorHandler {
        fun onPrintError(message: String)
        fun onClearPrintError()
    }

    /**
     * Passed unchanged to every cell and may be null.
     */
    interface ReceiptStateChangeHandler {
        fun onStateChanged(state: ReceiptState)
    }

    /**
     * Each call discards all current children and rebuilds them. Any text typed or state set on
     * earlier views is lost.
     */
    fun bind(
        isTransaction: Boolean,
        delegate: ReceiptDelegate,
        buttonClickHandler: ReceiptButtonHandler,
        stateChangeHandler: ReceiptStateChangeHandler?,
        printErrorHandler: ReceiptPrintErrorHandler?,
    ) {
        // List order becomes child order, because refreshLayout adds views in this order.
        val cells = mutableListOf<ReceiptCell>()
        // A type listed twice gives two cells and two views; getInput and setState then act on the
        // first match only.
        delegate.supportedReceiptTypes().forEach {
            when (it) {
                // Unlike SMS and EMAIL, this cell passes isTransaction positionally and sets no
                // inputType.
                EMAIL_OR_SMS -> cells += ReceiptCell(
                    isTransaction,
                    type = EMAIL_OR_SMS,
                    state = ReceiptState.Initial(),
                    drawable = R.drawable.ic_sms,
                    hintText = context.getString(R.string.paymentsSdk_receipt_email_or_sms_hint),
                    labelText = context.getString(R.string.paymentsSdk_receipt_email_or_sms_label),
                    buttonText = context.getString(R.string.paymentsSdk_send_button),
                    callback = delegate,
                    buttonClickHandler = buttonClickHandler,
                    stateChangeHandler = stateChangeHandler,
                    printErrorHandler = printErrorHandler,
                )
                // TYPE_CLASS_PHONE gives the SMS field a phone-number keyboard.
                SMS -> cells += ReceiptCell(
                    type = SMS,
                    isTransaction = isTransaction,
                    callback = delegate,
                    state = ReceiptState.Initial(),
                    drawable = R.drawable.ic_sms,
                    hintText = context.getString(R.string.paymentsSdk_sms_hint),
                    labelText = context.getString(R.string.paymentsSdk_sms_label),
                    buttonText = context.getString(R.string.paymentsSdk_send_button),
                    inputType = InputType.TYPE_CLASS_PHONE,
                    buttonClickHandler = buttonClickHandler,
                    stateChangeHandler = stateChangeHandler,
                    printErrorHandler = printErrorHandler,
                )
                // The EMAIL cell differs from SMS only in its icon, strings and email-address
                // input type.
                EMAIL -> cells += ReceiptCell(
                    type = EMAIL,
                    isTransaction = isTransaction,
                    callback = delegate,
                    state = ReceiptState.Initial(),
                    drawable = R.drawable.ic_email,
                    hintText = context.getString(R.string.paymentsSdk_receipt_email_hint),
                    labelText = context.getString(R.string.paymentsSdk_receipt_email_label),
                    buttonText = context.getString(R.string.paymentsSdk_send_button),
                    inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                    buttonClickHandler = buttonClickHandler,
                    stateChangeHandler = stateChangeHandler,
                    printErrorHandler = printErrorHandler,
                )
                else -> Unit
            }
        }
        // Called even when no cell was built, which leaves the container empty.
        refreshLayout(cells, this)
    }

    /**
     * A null list only clears the container and adds nothing.
     */
    private fun refreshLayout(
        newCells: List<ReceiptCell>?,
        layout: ReceiptContainerView,
    ) {
        // Removes every child, including what init inflated, so each refresh starts from an empty
        // container.
        layout.removeAllViews()

        newCells?.forEach { cell ->
            when (cell.type) {
                // Maps each cell type to its view class; SMS and EMAIL share
                // ReceiptCompositeInputView and differ only by tag.
                EMAIL_OR_SMS -> ReceiptInputView(context)
                SMS, EMAIL -> ReceiptCompositeInputView(context)
                PRINT -> ReceiptPrintView(context)
                VIEW -> ReceiptHtmlView(context)
            }.also { dynamicView ->
                dynamicView.tag = cell.type
                layout.addView(dynamicView)
            }.also {
                // The view is bound only after it has been attached to this container.
                when (it) {
                    is ReceiptHtmlView -> it.bind(cell)
                    is ReceiptPrintView -> it.bind(cell)
                    is ReceiptCompositeInputView -> it.bind(cell)
                    is ReceiptInputView -> it.bind(cell)
                }
            }
        }
        // The child list has changed, so a new measure and layout pass is requested.
        requestLayout()
    }
}
