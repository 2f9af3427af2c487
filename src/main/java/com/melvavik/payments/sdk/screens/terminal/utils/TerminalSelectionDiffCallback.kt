/*
 * Gives DiffUtil its checks for TerminalSelectionCell: an equal type keeps a card in place, so a
 * new title redraws it rather than replacing it. Contents match only when the cells are equal and
 * image and focused agree.
 */
package com.melvavik.payments.sdk.screens.terminal.utils

import androidx.recyclerview.widget.DiffUtil
import com.melvavik.payments.sdk.screens.terminal.cells.TerminalSelectionCell

/**
 * The same card is the same terminal type; its contents are the same when the image, title and
 * focus are.
 */
class TerminalSelectionDiffCallback : DiffUtil.ItemCallback<TerminalSelectionCell>() {
    override fun areItemsTheSame(oldItem: TerminalSelectionCell, newItem: TerminalSelectionCell): Boolean =
        oldItem.type == newItem.type

    override fun areContentsTheSame(oldItem: TerminalSelectionCell, newItem: TerminalSelectionCell): Boolean =
        oldItem == newItem && oldItem.image == newItem.image && oldItem.focused == newItem.focused
}
