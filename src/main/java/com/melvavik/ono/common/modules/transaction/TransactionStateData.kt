package com.melvavik.ono.common.modules.transaction

import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.terminal.models.TerminalConfig
import com.melvavik.ono.common.modules.transaction.models.Transaction
import com.melvavik.ono.common.store.StoreData

/**
 * Store data for the transaction object
 */
data class TransactionStateData(
    val transaction: Transaction?,
    val terminal: Terminal?,
    val terminalConfig: TerminalConfig,
    val onoIncludeReceiptInfo: Boolean = true,
    val statelessTransaction: Boolean = false,
    val onoMerchantId: String? = null
): StoreData
