/*
 * Provides a receipt text field with a clear button that checks its content as the user types.
 * bind stores the listener, focuses the field and asks for the soft keyboard. It then wires the
 * clear button, a text watcher and an editor action handler. After each edit the watcher shows or
 * hides the clear button and tells the listener whether the text is a valid email or phone. The
 * GO, DONE and NEXT actions send a submit for the binding's cell. The text property reads the
 * field's current content.
 */
package com.melvavik.payments.sdk.screens.receipt.views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import com.melvavik.payments.sdk.databinding.ItemReceiptInputBinding
import com.melvavik.payments.sdk.extensions.isValidEmail
import com.melvavik.payments.sdk.extensions.isValidPhone

class ReceiptTextInputView : LinearLayout {

    /**
     * Every constructor sets this through init before any other member reads it.
     */
    private lateinit var mBinding: ItemReceiptInputBinding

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
     * The watcher in bind calls bind's own listener parameter, which shadows this field inside
     * that block.
     */
    private var listener: ReceiptTextInputViewListener? = null

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        orientation = LinearLayout.VERTICAL
        mBinding = ItemReceiptInputBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * This is read fresh on each access, so an empty field gives an empty string.
     */
    val text: String
        get() = mBinding.input.text.toString()

    fun bind(listener: ReceiptTextInputViewListener) {
        this.listener = listener
        // The field is focused first because showSoftInput acts on the focused view. SHOW_IMPLICIT
        // is only a request, and the system may ignore it.
        mBinding.input.requestFocus()

        // show keyboard
        val imm: InputMethodManager =
            context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(mBinding.input, InputMethodManager.SHOW_IMPLICIT)

        mBinding.clearText.setOnClickListener {
            // Clearing the field triggers afterTextChanged with empty text, which hides the clear
            // button.
            mBinding.input.text.clear()
        }
        mBinding.input.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    val charSequenceLength = s.toString().length

                    // For example, typing "a" gives a length of 1, so the button becomes visible.
                    // The button is hidden by alpha alone, so it keeps its place in the layout.
                    if (charSequenceLength > 0) {
                        // show Button
                        mBinding.clearText.alpha = 1F
                    } else {
                        // hide button
                        mBinding.clearText.alpha = 0F
                    }

                    // The non-short-circuit or runs both checks. The result is true when either
                    // the email or the phone check passes.
                    listener.onTextChange((s.toString()).isValidEmail() or (s.toString()).isValidPhone())
                }
            }
        )
        mBinding.input.setOnEditorActionListener { _, actionId, _ ->

            if (listOf(
                    EditorInfo.IME_ACTION_GO,
                    EditorInfo.IME_ACTION_DONE,
                    EditorInfo.IME_ACTION_NEXT
                ).contains(actionId)
            ) {
                // The submit is sent only when the binding holds a cell.
                mBinding.cell?.let { cell ->
                    cell.buttonClickHandler.onSubmitClicked(cell.type)
                }
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            false
        }
        mBinding.executePendingBindings()
    }
}
