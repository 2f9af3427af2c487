/*
 * Creates the view holders for a RecyclerView of troubleshooting cards and keeps the list in step
 * through TroubleshootingDiffCallback. Every position reports the card layout as its view type, so
 * onCreateViewHolder inflates the card binding and wraps it in a TroubleshootingViewHolder that
 * shares the adapter's click listener. On tablets each card's width is set to a share of the
 * list's measured width, using a per-orientation count from resources. The list reference is
 * stored in onAttachedToRecyclerView, and that call must come before any holder is created.
 */
package com.melvavik.payments.sdk.screens.bluetooth.adapters

import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.common.adapters.BaseDataBindingAdapter
import com.melvavik.payments.sdk.common.viewholders.BaseDataBindingViewHolder
import com.melvavik.payments.sdk.databinding.ItemTroubleshootingCardBinding
import com.melvavik.payments.sdk.screens.bluetooth.cells.TroubleshootingCell
import com.melvavik.payments.sdk.screens.bluetooth.utils.TroubleshootingDiffCallback
import com.melvavik.payments.sdk.screens.bluetooth.viewholders.TroubleshootingViewHolder

class TroubleshootingAdapter : BaseDataBindingAdapter<TroubleshootingCell>(
        TroubleshootingDiffCallback()) {

    /**
     * Set on attach and read when cards are sized; as a lateinit, reading it before attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var troubleshootingList: RecyclerView

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.troubleshootingList = recyclerView
    }

    /**
     * The layout id doubles as the view type, and it is the same for every position, so
     * onCreateViewHolder always takes its card branch for this adapter.
     */
    override fun getItemViewType(position: Int): Int {
        return R.layout.item_troubleshooting_card
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseDataBindingViewHolder<TroubleshootingCell> {
        return when (viewType) {
            R.layout.item_troubleshooting_card -> {
                val binding = ItemTroubleshootingCardBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false)

                if (parent.context.resources.getBoolean(R.bool.isTablet)) {
                    val value =  if (parent.context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        parent.context.resources.getInteger(R.integer.troubleshoot_card_count_portrait)
                    } else {
                        parent.context.resources.getInteger(R.integer.troubleshoot_card_count_landscape)
                    }
                    binding.root.apply {
                        // Integer division drops any remainder: a 1000 px list with a count of 3
                        // gives 333 px cards.
                        layoutParams.width = troubleshootingList.measuredWidth / value
                    }
                }
                // The holder is typed by its binding rather than by the cell, so it is cast to the
                // adapter's declared holder type.
                @Suppress("UNCHECKED_CAST")
                TroubleshootingViewHolder(binding, mBaseItemClickedListener) as BaseDataBindingViewHolder<TroubleshootingCell>
            }
            else -> {
                super.onCreateViewHolder(parent, viewType)
            }
        }
    }
}
