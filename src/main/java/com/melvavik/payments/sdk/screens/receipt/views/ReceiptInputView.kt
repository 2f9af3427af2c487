/*
 * Shows a data-bound receipt input row and keeps its ReceiptCell's state in step with what the
 * user types. bind() hands the cell to the binding, focuses the field and opens the keyboard, and
 * wires the clear button, a text watcher and an editor-action listener. Each edit shows or hides
 * the clear button and, unless the cell is Complete, derives a new state from the text and the
 * cell's type, then rebinds the cell. getText and setState serve the ReceiptView contract.
 * setState acts through the bound cell, so it changes nothing until bind has run.
 */
package com.melvavik.payments.sdk.screens.receipt.views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.view.inputmethod.InputMethodManager
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.data.enums.ReceiptState
import com.melvavik.payments.sdk.data.enums.SupportedReceiptType
import com.melvavik.payments.sdk.databinding.ItemReceiptInputBinding
import com.melvavik.payments.sdk.extensions.isValidEmail
import com.melvavik.payments.sdk.extensions.isValidPhone
import com.melvavik.payments.sdk.screens.receipt.cells.ReceiptCell
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ReceiptInputView : LinearLayout, ReceiptView {
    /**
     * Set in init, which all three constructors call, so it is ready before bind or the
     * ReceiptView methods run.
     */
    lateinit var mBinding: ItemReceiptInputBinding

    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(attrs, defStyle)
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        orientation = VERTICAL

        // Passing this with attachToParent true adds the inflated row directly as a child of this
        // layout.
        mBinding = ItemReceiptInputBinding.inflate(
            LayoutInflater.from(
                context
            ), this, true
        )
    }


    fun bind(cell: ReceiptCell) {
        CoroutineScope(Job() + Dispatchers.IO).launch {
            mBinding.cell = cell
        }
        mBinding.input.requestFocus()

        val imm: InputMethodManager =
            context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The field is focused first so the keyboard has a target; SHOW_IMPLICIT asks for it
        // without forcing it.
        imm.showSoftInput(mBinding.input, InputMethodManager.SHOW_IMPLICIT)

        mBinding.clearText.setOnClickListener {
            // Clearing fires afterTextChanged with empty text, which hides this button and resets
            // the state to Initial unless the cell is Complete.
            mBinding.input.text.clear()
        }

        mBinding.input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Handle clear text button

                if (s.toString().length > 0) {
                    // Alpha rather than visibility is used, so the button keeps its place in the
                    // layout.
                    mBinding.clearText.alpha = 1f
                } else {
                    mBinding.clearText.alpha = 0f
                }

                // A Complete cell is left as it is: typing neither changes its state nor rebinds
                // it.
                if (cell.state !is ReceiptState.Complete) {
                    //set state
                    if (s.toString().isBlank()) {
                        // Whitespace-only text such as two spaces counts as blank and gives
                        // Initial, even though the clear button is shown.
                        cell.changeState(ReceiptState.Initial())
                    } else {
                        when (cell.type) {
                            SupportedReceiptType.SMS -> {
                                cell.changeState(
                                    if (s.toString().isValidPhone()) {
                                        ReceiptState.Valid()
                                    } else {
                                        ReceiptState.Error(mBinding.input.context.getString(R.string.paymentsSdk_invalid_mobile_number))
                                    }

                                )
                            }
                            SupportedReceiptType.EMAIL -> {
                                cell.changeState(
                                    if (s.toString().isValidEmail()) {
                                        ReceiptState.Valid()
                                    } else {
                                        ReceiptState.Error(mBinding.input.context.getString(R.string.paymentsSdk_invalid_email))
                                    }
                                )
                            }

                            SupportedReceiptType.EMAIL_OR_SMS -> {
                                val input = s.toString()
                                cell.changeState(
                                    if (input.length >= 5 && (input.isValidPhone() || input.isValidEmail())) {
                                        if (input.isValidEmail().or(input.isValidPhone())) {
                                            ReceiptState.Valid()
                                        } else {
                                            ReceiptState.PreValidation()
                                        }
                                    } else {
                                        ReceiptState.Incomplete()
                                    }
                                )
                            }
                            else -> {}
                        }
                    }

                    CoroutineScope(Job() + Dispatchers.IO).launch {
                        mBinding.cell = cell
                    }
                    // Forces the binding to apply the new state now instead of on the next frame.
                    mBinding.executePendingBindings()
                }
            }
        })

        // Go, Done and Next all submit through the cell's handler. Returning false leaves the
        // action unconsumed, so the system's default handling still runs.
        mBinding.input.setOnEditorActionListener { _, actionId, _ ->
            if (listOf<Int>(
                    EditorInfo.IME_ACTION_GO,
                    EditorInfo.IME_ACTION_DONE,
                    EditorInfo.IME_ACTION_NEXT
                ).contains(actionId)
            ) {
                // Reads the cell back from the binding, so nothing is submitted when no cell is
                // bound.
                mBinding.cell?.let { boundCell ->
                    boundCell.buttonClickHandler.onSubmitClicked(boundCell.type)
                }
            }
            false
        }

        mBinding.executePendingBindings()
    }

    override fun getText(): String {
        // Returns the raw text, untrimmed, exactly as typed.
        return mBinding.input.text.toString()
    }

    override fun setState(state: ReceiptState) {
        mBinding.cell?.changeState(state)
        CoroutineScope(Job() + Dispatchers.IO).launch {
            // Assigning the cell to itself notifies the binding that the cell's state has changed.
            mBinding.cell = mBinding.cell
        }
        mBinding.executePendingBindings()
    }
}
