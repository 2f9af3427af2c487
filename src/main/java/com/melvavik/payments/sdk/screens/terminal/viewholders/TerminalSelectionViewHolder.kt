/*
 * Binds a terminal selection card and forwards taps on its root container to an optional listener,
 * along with the cell currently bound to the card.
 */
package com.melvavik.payments.sdk.screens.terminal.viewholders

import com.melvavik.payments.sdk.common.listeners.OnBaseItemClicked
import com.melvavik.payments.sdk.common.viewholders.BaseDataBindingViewHolder
import com.melvavik.payments.sdk.databinding.ItemTerminalSelectionCardBinding
import com.melvavik.payments.sdk.screens.terminal.cells.TerminalSelectionCell

class TerminalSelectionViewHolder(listener: OnBaseItemClicked<TerminalSelectionCell>?, mBinding: ItemTerminalSelectionCardBinding) :
    BaseDataBindingViewHolder<TerminalSelectionCell>(mBinding) {
    init {
        mBinding.rootContainer.setOnClickListener {
            // Taps made before a cell is bound are ignored, so the listener never receives a
            // missing cell.
            if (mBinding.cell != null){
                listener?.onItemClicked(mBinding.cell!!)
            }
        }
    }
}
