/*
 * Declares the navigation used while a transaction runs, covering tips, processing, warnings, EMV
 * application selection, signature and HTML receipts. It inherits receipt and print calls from
 * ReceiptRouter.
 */
package com.melvavik.payments.sdk.presentation.router

import com.melvavik.payments.sdk.screens.terminal.data.TerminalType
import com.melvavik.payments.sdk.screens.transaction.TransactionInfoFragmentBase

interface TransactionRouter : ReceiptRouter {
    fun isInTransactionScreen(): Boolean
    fun showTransactionWarning()
    fun showRetryAuth()
    /**
     * This has the same signature as in LastTransactionResultRouter, so a class implementing both
     * interfaces supplies one shared implementation.
     */
    fun showCompleteTransaction()
    fun showIntegratedTerminalTipCustomAmount()
    fun showIntegratedTerminalTip()
    fun showProcessingTransaction()
    fun showLocationInstruction()
    fun showStartTransaction(terminalItemType: TerminalType?)
    fun showTerminalTip(terminalItemType: TerminalType?)
    fun showHtmlReceipt(html: String)
    fun showUnableToCancel()
    /**
     * Takes the transaction fragment together with the list of string items to present for
     * selection.
     */
    fun showEmvAppSelection(
        transactionInfoFragmentBase: TransactionInfoFragmentBase,
        items: List<String>
    )

    fun showSignature()
}
