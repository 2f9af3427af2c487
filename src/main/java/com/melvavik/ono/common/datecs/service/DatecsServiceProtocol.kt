/*
 * Declares what the Datecs command driver can ask of the terminal service. Every method returns
 * Unit, so each outcome reaches the store later, through actions sent with the dispatch function
 * that the Dispatcher base holds.
 */
package com.melvavik.ono.common.datecs.service

import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.Dispatcher

/**
 * A Datecs (NEO) terminal as DatecsCommandDriver drives it; it authorises and prints on its own
 * and reports back with dispatched actions.
 */
abstract class DatecsServiceProtocol(dispatch: (Action) -> Unit) : Dispatcher(dispatch) {
    abstract fun connect(terminal: Terminal)
    abstract fun disconnect()
    abstract fun startTransaction(
        transactionAmount: Long,
        transactionCurrency: OnoCurrency,
        clientTransactionId: String,
        tipAmountInCentsIncludedInAmount: Int,
        onoMerchantId: String,
        sdkMeta: String
    )
    abstract fun requestTipAmount(transactionAmount: Long, transactionCurrency: OnoCurrency)
    abstract fun terminalUpdated(terminal: Terminal)
    abstract fun transactionDismissed()
    abstract fun getKeyCheckValues()
    /**
     * Takes the authorisation result as a string; the driver passes an empty string when the
     * command carries no result.
     */
    abstract fun transactionResponse(onoTransactionResult: String)
    abstract fun printReceipt(onoPrintRequest: String)
    abstract fun checkPrinterStatus()
}
