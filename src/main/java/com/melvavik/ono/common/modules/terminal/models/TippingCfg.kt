package com.melvavik.ono.common.modules.terminal.models

import com.melvavik.ono.common.models.Either
import kotlin.math.max

/**
 * A configuration detailing how tip should be processed
 */
sealed interface TippingCfg : Either<Boolean, Int> {

    /**
     * The cfg of whether or not we would like to prompt the user to select a tipping amount on the card machine itself.
     */
    data class AskOnCardMachine(val shouldAskForTip: Boolean) : TippingCfg, Either.Left<Boolean, Int>(shouldAskForTip)
    /**
     * The configuration of including the tipping amount in the transaction amount
     */
    data class ValueIncludedInTransactionAmount(private val includedTipAmount: Int) : TippingCfg,
        //negative values shd be clamped to ZERO
        Either.Right<Boolean, Int>(max(0, includedTipAmount))

    /**
     * Shared presets for the two card-machine choices. AskOnCardMachine is a data class, so any
     * AskOnCardMachine(false) equals DO_NOT_ASK_FOR_TIP. An included tip has no preset; a negative
     * amount is stored as 0, e.g. -50 becomes 0.
     */
    companion object {
        /**
         * Do not permit the customer to add a tip when making the purchase.
         */
        val DO_NOT_ASK_FOR_TIP = AskOnCardMachine(false)

        /**
         * Permit the customer to add a tip when making the purchase on the card machine
         */
        val ASK_FOR_TIP_ON_CARD_MACHINE = AskOnCardMachine(true)
    }
}
