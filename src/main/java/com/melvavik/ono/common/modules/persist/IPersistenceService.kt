/*
 * Declares the internal persistence contract as an ISDKService; most of its operations take a
 * client transaction id, and UserSawCompletedScreen records only whether the outcome was a
 * success.
 */
package com.melvavik.ono.common.modules.persist

import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.timing.ActivityTimeline
import com.melvavik.ono.common.modules.transaction.models.ATransaction
import com.melvavik.ono.common.queue.ISDKService

internal interface IPersistenceService : ISDKService {
    fun CheckUnresolvedTransactions(message: String)

    fun RemoveDebugData(clientTransactionId: String)

    fun RemoveFromUnresolvedList(clientTransactionId: String)

    fun SaveDebugData(clientTransactionId: String, transaction: ATransaction, terminal: Terminal, activityTimeline: ActivityTimeline, summarizedTiming: Map<String, Double>)

    /**
     * Unlike PersistenceCommands.UserSawCompletedScreen, this takes no client transaction id.
     */
    fun UserSawCompletedScreen(wasSuccess: Boolean)

}
