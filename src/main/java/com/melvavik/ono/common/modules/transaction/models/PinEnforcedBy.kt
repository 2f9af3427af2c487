package com.melvavik.ono.common.modules.transaction.models

import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode

/**
 * What enforces the PIN for a transaction: the card's service code or the switch's card prompt mode.
 */
sealed class PinEnforcedBy(val description: String) {
    /**
     * The description includes the service code that forced PIN entry.
     */
    data class CardServiceCode(val serviceCode: String) :
        PinEnforcedBy("PIN is enforce by the card's service code $serviceCode")

    /**
     * The description omits the prompt mode, so read cardPromptMode for it.
     */
    data class OnoCardPromptMode(val cardPromptMode: CardPromptMode) :
        PinEnforcedBy(description = "PIN is enforce by the Switch")
}
