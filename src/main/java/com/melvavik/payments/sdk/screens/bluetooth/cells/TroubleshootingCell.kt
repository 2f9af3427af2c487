/*
 * Holds the data for one troubleshooting card. Equality and hashing use only the description, so
 * cells with the same text match whatever their image or background color.
 */
package com.melvavik.payments.sdk.screens.bluetooth.cells

import com.melvavik.payments.sdk.common.cells.BaseCell

class TroubleshootingCell(val image: Int,
                          val description: String,
                          val backgroundColor: Int) : BaseCell() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TroubleshootingCell

        if (description != other.description) return false

        return true
    }

    override fun hashCode(): Int {
        return description.hashCode()
    }
}
