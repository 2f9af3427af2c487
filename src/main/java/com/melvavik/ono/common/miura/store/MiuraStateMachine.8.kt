package com.melvavik.ono.common.miura.store

import com.melvavik.ono.common.miura.enums.OnoMiuraTransactionStep
import com.melvavik.ono.common.miura.models.OnoMiuraCardData
import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.enums.PresentationMode
import com.melvavik.ono.common.store.StateMachine

/**
 * State machine whose state type is the nested MiuraData. A new TransactionData starts with zero
 * PIN events, no card data, no presentation mode, and both AbortMode flags false unless the caller
 * sets them.
 */
class MiuraStateMachine : StateMachine<MiuraStateMachine.MiuraData> {
    // State of the Miura transaction that is currently in progress.
    data class TransactionData(
        val transactionAmount: Long,
        val transactionCurrency: OnoCurrency,
        val transactionStep: OnoMiuraTransactionStep,
        val cardAskingMode: CardPromptMode,
        val cardProvidedMode: PresentationMode? = null,
        val pinEventCount: Int = 0,
        val askForPin: Boolean = false,
        val askedAppSelection: Boolean = false,
        val abortMode: AbortMode = AbortMode(false, false),
        val cardData: OnoMiuraCardData? = null,
        val startedWithCardInserted: Boolean = false
    )

}
