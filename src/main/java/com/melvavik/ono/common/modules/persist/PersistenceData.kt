/*
 * Holds the persistence state machine's switches and counters: whether resolution is enabled or
 * paused, the batch position, batch size and cooldown.
 */
package com.melvavik.ono.common.modules.persist

import com.melvavik.ono.common.store.StoreData

internal data class PersistenceData(
    val enabled: Boolean = true,
    val processPersistedTransactions: Boolean = true,
    val currentProcessingIndex: Int = 0,
    val maxProcessingBatchCount: Int = 10,
    val batchProcessingCooldownMillis: Long = 5000,
) : StoreData
