/*
 * Carries one terminal option's position, image, title, type and mutable focus flag for display in
 * a list.
 */
package com.melvavik.payments.sdk.screens.terminal.cells

import com.melvavik.payments.sdk.common.cells.BaseCell
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType

class TerminalSelectionCell(
    val position: Int,
    val image: Int,
    val title: String,
    val type: TerminalType,
    var focused: Boolean = false,
) : BaseCell() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TerminalSelectionCell

        // Equality and hashCode use only the title, so cells that differ in focus, position or
        // image still compare equal.
        return title == other.title
    }

    override fun hashCode(): Int {
        return title.hashCode()
    }
}
