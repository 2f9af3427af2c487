/*
 * Displays one terminal row through data binding and keeps its selection in the binding's selected
 * flag. Tapping the row, or checking its terminalSelected control, marks the row selected and
 * notifies the listener. In TerminalListView that listener then resets the other rows.
 */
package com.melvavik.payments.sdk.screens.terminal.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.melvavik.payments.sdk.databinding.ItemTerminalBinding
import com.melvavik.payments.sdk.presentation.binding.terminal.TerminalBinding

class TerminalView : LinearLayout {

    fun setTerminalListener(listener: OnTerminalSelectedListener?) {
        this.listener = listener
    }

    /**
     * The listener is read at click time, so it may be set before or after bind. When it is null,
     * taps still mark the row selected.
     */
    var listener: OnTerminalSelectedListener? = null

    private lateinit var mBinding: ItemTerminalBinding

    constructor(context: Context) : super(context) {
        orientation = VERTICAL
        val inflater = LayoutInflater.from(context)
        mBinding = ItemTerminalBinding.inflate(inflater, this, true)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        orientation = VERTICAL
        val inflater = LayoutInflater.from(context)
        mBinding = ItemTerminalBinding.inflate(inflater, this, true)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        orientation = VERTICAL
        val inflater = LayoutInflater.from(context)
        mBinding = ItemTerminalBinding.inflate(inflater, this, true)
    }

    /**
     * executePendingBindings pushes the terminal into the layout at once rather than on the next
     * frame. Each call then installs new click and check listeners that capture this terminal.
     */
    fun bind(terminal: TerminalBinding) {
        mBinding.terminal = terminal
        mBinding.executePendingBindings()

        mBinding.root.setOnClickListener {
            // Tapping a row that is already selected does nothing, so the listener is not notified
            // again.
            if (!mBinding.selected) {
                mBinding.selected = true
                listener?.onTerminalSelected(this, terminal)
            }
        }

        // Unchecking is ignored. Unlike a root click, checking notifies the listener even when the
        // row is already selected.
        mBinding.terminalSelected.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                mBinding.selected = true
                listener?.onTerminalSelected(this, terminal)
            }
        }
    }

    /**
     * Only sets the binding flag and calls no listener directly.
     */
    fun setSelectedState(selected: Boolean) {
        mBinding.selected = selected
    }

    interface OnTerminalSelectedListener {
        fun onTerminalSelected(selectedButton: TerminalView, selectedTerminal: TerminalBinding)
    }
}
