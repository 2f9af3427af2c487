package com.melvavik.ono.common.gardazo.store

/**
 * Timing of a QPOS trade: how long the reader waits for a card (seconds) and how long the final
 * message stays on its display (seconds).
 */
data class TransactionConfig(
    val transactionTimeout: Int,
    val transactionFinalMessageLinger: Int
)
