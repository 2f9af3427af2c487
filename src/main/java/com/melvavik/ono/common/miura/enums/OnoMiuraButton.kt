/*
 * Ties each device button to a numeric key index and finds a button by its index.
 */
package com.melvavik.ono.common.miura.enums

/**
 * Buttons available on the Miura device
 */
enum class OnoMiuraButton(val keyIndex: Int) {
    ANY_NUMBER(0),
    ACCEPT_BUTTON(13),
    CANCEL_BUTTON(27),
    DELETE_BUTTON(130),
    UP_ARROW(116),
    DOWN_ARROW(118),
    M010_BLUETOOTH_BUTTON(129);

    companion object {
        fun fromKeyIndex(keyIndex: Int): OnoMiuraButton? {
            // Checks every value in turn and returns null for an index that no button uses, such
            // as 5.
            return values().find { it.keyIndex == keyIndex }
        }
    }
}
