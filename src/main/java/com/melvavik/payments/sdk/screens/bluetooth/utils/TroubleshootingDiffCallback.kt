/*
 * Gives a list adapter's DiffUtil its two checks: areItemsTheSame uses the cell's equals, and
 * areContentsTheSame needs that plus equal image and backgroundColor. Those two fields therefore
 * count even if equals leaves them out.
 */
package com.melvavik.payments.sdk.screens.bluetooth.utils

import androidx.recyclerview.widget.DiffUtil
import com.melvavik.payments.sdk.screens.bluetooth.cells.TroubleshootingCell

/**
 * A card is the same card when its description is; its contents also take in the image and colour.
 */
class TroubleshootingDiffCallback : DiffUtil.ItemCallback<TroubleshootingCell>() {
    override fun areItemsTheSame(oldItem: TroubleshootingCell, newItem: TroubleshootingCell): Boolean =
        oldItem == newItem

    override fun areContentsTheSame(oldItem: TroubleshootingCell, newItem: TroubleshootingCell): Boolean =
        oldItem == newItem && oldItem.image == newItem.image && oldItem.backgroundColor == newItem.backgroundColor
}
