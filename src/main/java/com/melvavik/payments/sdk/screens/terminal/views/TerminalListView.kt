/*
 * Shows terminals in two vertical groups, allocated and unallocated, each with a title that
 * becomes visible once a terminal is placed in it. bind rebuilds both groups from a list and
 * re-marks the previous selection by address. Each child TerminalView reports taps back to this
 * view, which clears the selected state of every child, marks the tapped one, and passes the
 * choice on to the outer listener given through setTerminalListener.
 */
package com.melvavik.payments.sdk.screens.terminal.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.melvavik.payments.sdk.databinding.LayoutTerminalListBinding
import com.melvavik.payments.sdk.presentation.binding.terminal.TerminalBinding

class TerminalListView : LinearLayout, TerminalView.OnTerminalSelectedListener {

    lateinit var mBinding: LayoutTerminalListBinding
    private var listener: OnTerminalListListener? = null
    /**
     * Holds the last terminal picked through a child view. It is kept across bind calls so that
     * rebuilt rows can be re-marked.
     */
    private var selectedTerminal: TerminalBinding? = null

    constructor(context: Context) : super(context) {
        orientation = VERTICAL
        val inflater = LayoutInflater.from(context)
        mBinding = LayoutTerminalListBinding.inflate(inflater, this, true)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        orientation = VERTICAL
        val inflater = LayoutInflater.from(context)
        mBinding = LayoutTerminalListBinding.inflate(inflater, this, true)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        orientation = VERTICAL
        val inflater = LayoutInflater.from(context)
        mBinding = LayoutTerminalListBinding.inflate(inflater, this, true)
    }

    fun setTerminalListener(listener: OnTerminalListListener?) {
        this.listener = listener
    }

    /**
     * Both containers are cleared before adding, so calling bind again replaces the rows rather
     * than appending to them. Titles made visible by earlier calls are left visible.
     */
    fun bind(terminals: List<TerminalBinding>) {
        mBinding.terminalContainer.removeAllViews()
        mBinding.unallocatedTerminalContainer.removeAllViews()
        terminals.forEach {
            // A row starts selected when its address equals the address of the stored selection.
            addTerminalView(it, selectedTerminal?.address.equals(it.address))
        }
        // A single terminal is reported to the outer listener as chosen straight away, without
        // updating selectedTerminal or marking its row.
        if (terminals.size == 1) {
            listener?.onTerminalSelected(terminals.first())
        }
    }

    /**
     * Creates a new TerminalView for each terminal and registers this list as its listener. It
     * places the row under the allocated or unallocated group according to isAllocated.
     */
    private fun addTerminalView(terminal: TerminalBinding, selected: Boolean = false) {
        val context = context
        val terminalView = TerminalView(context)
        terminalView.setTerminalListener(this)
        terminalView.bind(terminal)
        terminalView.setSelectedState(selected)

        if (terminal.isAllocated) {
            mBinding.allocatedTitle.visibility = View.VISIBLE
            mBinding.terminalContainer.addView(terminalView)
        } else {
            mBinding.unallocatedTitle.visibility = View.VISIBLE
            mBinding.unallocatedTerminalContainer.addView(terminalView)
        }
    }

    /**
     * A child calls this after it has already marked itself selected. Every child in both
     * containers is reset first, including the tapped one, which is then set selected again before
     * the outer listener is told.
     */
    override fun onTerminalSelected(selectedButton: TerminalView, selectedTerminal: TerminalBinding) {
        this.selectedTerminal = selectedTerminal
        setAllButtonsToUnselectedState()
        setAllUnAllocatedButtonsToUnselectedState()
        setSelectedButtonToSelectedState(selectedButton)
        listener?.onTerminalSelected(selectedTerminal)
    }


    private fun setAllButtonsToUnselectedState() {
        for (i in 0 until mBinding.terminalContainer.childCount) {
            val child = mBinding.terminalContainer.getChildAt(i)
            // Only TerminalView children are reset; any other views in the container are skipped.
            if (child is TerminalView) {
                setButtonToUnselectedState(child)
            }
        }
    }


    private fun setAllUnAllocatedButtonsToUnselectedState() {
        for (i in 0 until mBinding.unallocatedTerminalContainer.childCount) {
            val child = mBinding.unallocatedTerminalContainer.getChildAt(i)
            if (child is TerminalView) {
                setButtonToUnselectedState(child)
            }
        }
    }

    private fun setButtonToUnselectedState(view: TerminalView) {
        view.setSelectedState(selected = false)
    }

    private fun setSelectedButtonToSelectedState(view: TerminalView) {
        view.setSelectedState(true)
    }

    /**
     * The parameter is nullable, but this view only ever passes non-null terminals.
     */
    interface OnTerminalListListener {
        fun onTerminalSelected(terminal: TerminalBinding?)
    }
}
