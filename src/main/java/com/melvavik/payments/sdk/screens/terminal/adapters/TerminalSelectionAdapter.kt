/*
 * Builds the rows of the terminal selection list. Every position reports the card layout id as its
 * view type, and onCreateViewHolder inflates that card's binding into a
 * TerminalSelectionViewHolder wired to the base click listener. The diff callback and the listener
 * both pass through the constructor to the base adapter.
 */
package com.melvavik.payments.sdk.screens.terminal.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.common.adapters.BaseDataBindingAdapter
import com.melvavik.payments.sdk.common.listeners.OnBaseItemClicked
import com.melvavik.payments.sdk.common.viewholders.BaseDataBindingViewHolder
import com.melvavik.payments.sdk.databinding.ItemTerminalSelectionCardBinding
import com.melvavik.payments.sdk.screens.terminal.cells.TerminalSelectionCell
import com.melvavik.payments.sdk.screens.terminal.utils.TerminalSelectionDiffCallback
import com.melvavik.payments.sdk.screens.terminal.viewholders.TerminalSelectionViewHolder

class TerminalSelectionAdapter(listener: OnBaseItemClicked<TerminalSelectionCell>) :
    BaseDataBindingAdapter<TerminalSelectionCell>(TerminalSelectionDiffCallback(), listener) {

    /**
     * Set when the adapter is attached to a RecyclerView and null before that; nothing in this
     * class clears it on detach.
     */
    private var terminalSelectionList: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        terminalSelectionList = recyclerView
    }

    /**
     * The layout id serves as the view type, so onCreateViewHolder can match it directly against
     * the same resource.
     */
    override fun getItemViewType(position: Int): Int = R.layout.item_terminal_selection_card

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseDataBindingViewHolder<TerminalSelectionCell> {
        // The card binding is inflated with attachToParent false because the RecyclerView attaches
        // the row itself.
        if (viewType == R.layout.item_terminal_selection_card) {
            val binding = ItemTerminalSelectionCardBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false,
            )

            return TerminalSelectionViewHolder(
                mBaseItemClickedListener,
                binding
            )
        }

        // Any other view type falls through to the base adapter's handling.
        return super.onCreateViewHolder(parent, viewType)
    }
}
