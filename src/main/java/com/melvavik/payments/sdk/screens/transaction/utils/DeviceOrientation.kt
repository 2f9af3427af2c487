/*
 * Labels which side the card slot faces, plus UNKNOWN.
 */
package com.melvavik.payments.sdk.screens.transaction.utils

enum class DeviceOrientation {
    UNKNOWN,
    CARD_SLOT_TOP,
    CARD_SLOT_LEFT,
    CARD_SLOT_BOTTOM,
    CARD_SLOT_RIGHT
}
