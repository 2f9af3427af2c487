/*
 * Shows a text input and a send button for one receipt cell, and sends an SMS or email receipt
 * from it. Each text change is checked and turned into an Initial, Valid or Error state on the
 * cell, and the data binding then redraws from that state. A button click hides the keyboard,
 * tells the cell's click handler, and passes the typed value and a payment or refund result to the
 * cell's callback. The state the callback returns is drawn at once, and a Complete state goes back
 * to Initial after a delay. Nothing responds until bind has been called, and the listeners and
 * callbacks all change the same cell object.
 */
package com.melvavik.payments.sdk.screens.receipt.views

import android.content.Context
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.common.AppConstants
import com.melvavik.payments.sdk.data.enums.ReceiptState
import com.melvavik.payments.sdk.data.enums.SupportedReceiptType
import com.melvavik.payments.sdk.databinding.ItemReceiptCompositeInputBinding
import com.melvavik.payments.sdk.extensions.isValidEmail
import com.melvavik.payments.sdk.extensions.isValidPhone
import com.melvavik.payments.sdk.extensions.value
import com.melvavik.payments.sdk.screens.receipt.cells.ReceiptCell
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Callers read the typed text through getText; setState does nothing here, so every state change
 * comes from the listeners that bind installs.
 */
class ReceiptCompositeInputView : LinearLayout, ReceiptView {

    /**
     * Every constructor calls init, which assigns this, so it is set before any other member can
     * be used.
     */
    lateinit var mBinding: ItemReceiptCompositeInputBinding

    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs, defStyle)
    }

    /**
     * attrs and defStyle are not read; the layout is inflated and attached to this view, which is
     * set to vertical.
     */
    private fun init(attrs: AttributeSet?, defStyle: Int) {
        orientation = VERTICAL
        mBinding = ItemReceiptCompositeInputBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * The listeners hold a reference to this cell, so each change they make to its state changes
     * the caller's object too.
     */
    fun bind(cell: ReceiptCell) {
        CoroutineScope(Job() + Dispatchers.IO).launch {
            mBinding.cell = cell
        }

        mBinding.button.setOnClickListener {
            // Hides the soft keyboard tied to the input's window before the send starts.
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(mBinding.input.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            cell.buttonClickHandler.onButtonClicked(cell.type)

            // Only SMS and EMAIL send anything; other types only reach the click handler above.
            when(cell.type) {
                SupportedReceiptType.SMS -> {
                    // The third argument is the payment result when the cell is a transaction and
                    // the refund result otherwise; the trailing lambda receives the resulting
                    // ReceiptState.
                    cell.callback.sendSMSReceipt(
                        context,
                        mBinding.input.value(),
                        if (cell.isTransaction) YocoSDK.getPaymentResult() else YocoSDK.getRefundResult()
                    ) {
                        // The returned state is stored on the cell and drawn at once, without
                        // waiting for the next frame.
                        cell.changeState(it)
                        mBinding.cell = cell
                        mBinding.executePendingBindings()

                        if (cell.state is ReceiptState.Complete) {
                            // The 1000 ms ticks do nothing; once RECEIPT_REFRESH_DELAY
                            // milliseconds pass, onFinish puts the cell back in Initial and
                            // redraws it.
                            object : CountDownTimer(AppConstants.RECEIPT_REFRESH_DELAY, 1000) {
                                override fun onTick(p0: Long) {
                                    // No-op
                                }

                                override fun onFinish() {
                                    cell.changeState(ReceiptState.Initial())
                                    mBinding.cell = cell
                                    mBinding.executePendingBindings()
                                }
                            }.start()
                        }
                    }
                }
                SupportedReceiptType.EMAIL -> {
                    // Same flow as the SMS branch, but through the email callback.
                    cell.callback.sendEmailReceipt(
                        context,
                        mBinding.input.value(),
                        if (cell.isTransaction) YocoSDK.getPaymentResult() else YocoSDK.getRefundResult()
                    ) {
                        cell.changeState(it)
                        mBinding.cell = cell
                        mBinding.executePendingBindings()

                        if (cell.state is ReceiptState.Complete) {
                            object : CountDownTimer(AppConstants.RECEIPT_REFRESH_DELAY, 1000) {
                                override fun onTick(p0: Long) {
                                    // No-op
                                }

                                override fun onFinish() {
                                    cell.changeState(ReceiptState.Initial())
                                    mBinding.cell = cell
                                    mBinding.executePendingBindings()
                                }
                            }.start()
                        }
                    }
                }
                else -> {}
            }
        }

        mBinding.input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Typing is ignored while the cell is Complete, so the finished state stays until
                // the timer resets it.
                if (cell.state !is ReceiptState.Complete) {
                    // Blank text, such as "" or "   ", gives Initial rather than Error. For an
                    // EMAIL cell, "abc" gives Error with the invalid email message if isValidEmail
                    // rejects it.
                    if (editable.toString().isNotBlank()) {
                        when(cell.type) {
                            SupportedReceiptType.SMS -> {
                                cell.changeState(
                                    if (editable.toString().isValidPhone())
                                        ReceiptState.Valid() else ReceiptState.Error(mBinding.input.context.getString(R.string.paymentsSdk_invalid_mobile_number))
                                )
                            }
                            SupportedReceiptType.EMAIL -> {
                                cell.changeState(
                                    if (editable.toString().isValidEmail())
                                        ReceiptState.Valid() else ReceiptState.Error(mBinding.input.context.getString(R.string.paymentsSdk_invalid_email))
                                )
                            }
                            else -> {}
                        }
                    } else {
                        cell.changeState(ReceiptState.Initial())
                    }

                    CoroutineScope(Job() + Dispatchers.IO).launch {
                        mBinding.cell = cell
                    }
                    // Forces the binding to redraw now so the new state shows while the user
                    // types.
                    mBinding.executePendingBindings()
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // No-op
            }
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // No-op
            }
        })

        mBinding.executePendingBindings()
    }

    /**
     * Returns the input's current text exactly as typed, with no trimming.
     */
    override fun getText(): String = mBinding.input.text.toString()

    override fun setState(state: ReceiptState) {
        // Unused in this implementation
    }
}
