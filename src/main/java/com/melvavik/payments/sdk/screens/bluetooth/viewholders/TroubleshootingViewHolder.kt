/*
 * Wraps one troubleshooting card binding and passes clicks on its root view to an optional
 * listener. The holder registers itself as the root's click listener at construction. onClick
 * reads whichever cell is bound at that moment, so a click reaches the listener only when both a
 * listener and a bound cell exist.
 */
package com.melvavik.payments.sdk.screens.bluetooth.viewholders

import android.view.View
import com.melvavik.payments.sdk.common.listeners.OnBaseItemClicked
import com.melvavik.payments.sdk.common.viewholders.BaseDataBindingViewHolder
import com.melvavik.payments.sdk.databinding.ItemTroubleshootingCardBinding
import com.melvavik.payments.sdk.screens.bluetooth.cells.TroubleshootingCell

class TroubleshootingViewHolder(mBinding: ItemTroubleshootingCardBinding,
                                private val mListener: OnBaseItemClicked<TroubleshootingCell>? = null) :
        BaseDataBindingViewHolder<ItemTroubleshootingCardBinding>(mBinding), View.OnClickListener {

    init {
        mBinding.root.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val cell = (mBinding as ItemTroubleshootingCardBinding).cell
        if (mListener != null && cell != null) {
            mListener.onItemClicked(cell)
        }
    }
}
