package com.melvavik.payments.sdk.data.params

import com.melvavik.ono.common.modules.terminal.models.TippingCfg

/**
 * Instances come only from the companion's constants and factory, so callers can't build a
 * TippingConfig around an arbitrary TippingCfg.
 */
class TippingConfig private constructor(tippingCfg: TippingCfg) {
    var tippingCfg: TippingCfg
        private set

    init {
        this.tippingCfg = tippingCfg
    }

    companion object {
        /** Do not ask the customer for a tip.  */
        val DO_NOT_ASK_FOR_TIP: TippingConfig = TippingConfig(TippingCfg.AskOnCardMachine(false))

        /** Ask the customer for a tip on the card machine.  */
        val ASK_FOR_TIP_ON_CARD_MACHINE: TippingConfig =
            TippingConfig(TippingCfg.AskOnCardMachine(true))

        /**
         * Include the given tip value (in cents) in the transaction amount.
         * @param tipInCents The value of the tip to be included in this transaction
         */
        fun INCLUDE_TIP_IN_AMOUNT(tipInCents: Int): TippingConfig {
            // tipInCents is passed through unchecked; zero or negative values are not rejected
            // here.
            return TippingConfig(TippingCfg.ValueIncludedInTransactionAmount(tipInCents))
        }
    }
}
