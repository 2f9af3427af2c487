/*
 * Holds, as one immutable value implementing StoreData, the state kept for a terminal session:
 * connection status and attempt count, the current transaction's step, amount, currency,
 * configuration and final state, message and delay timeouts, terminal configuration and update
 * progress, and key material.
 */
package com.melvavik.ono.common.gardazo.store

import com.melvavik.ono.common.gardazo.enums.ConnectionStatus
import com.melvavik.ono.common.gardazo.enums.TransactionStep
import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.modules.terminal.models.AvailableUpdate
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.terminal.models.TerminalConfig
import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.enums.PresentationMode
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.store.StoreData

/**
 * As a data class, instances compare by value across every constructor property, and copy() makes
 * a changed state as a new instance, leaving the old one as it was. The last six properties
 * default to TAP_INSERT_SWIPE or null, so callers may omit them. transactionAmountInCents counts
 * cents, so 1250 stands for 12.50 in transactionCurrency.
 */
data class GardazoData(
    val connectionStatus: ConnectionStatus?,
    val transactionStep: TransactionStep?,
    val transactionAmountInCents: Long?,
    val transactionCurrency: OnoCurrency?,
    val transactionConfig: TransactionConfig,
    val presentationMode: PresentationMode,
    val tradeData: SensitiveMap?,
    val shownMessage: String?,
    val maximumMessageTimeout: Int,
    val defaultDelayTimeout: Int,
    val cardExistsDelayMillis: Long,
    val completedTransactionState: TransactionState?,
    val terminalConfig: TerminalConfig,
    val terminalKeptAwakeLength: Long?,
    val connectionsAttempted: Int,
    val currentlyConnectingTerminal: Terminal?,
    val isCurrentTerminalUpdating: Boolean,
    val statusCheckId: Int,
    val busyApplyingUpdate: AvailableUpdate?,
    val cardPromptMode: CardPromptMode = CardPromptMode.TAP_INSERT_SWIPE,
    val emvConfigVersion: String? = null,
    val keySerialNumbers: SensitiveMap? = null,
    val keyCheckValues: Map<String, String>? = null,
    val keyData: SensitiveMap? = null,
    val clientTransactionID: String? = null
) : StoreData
