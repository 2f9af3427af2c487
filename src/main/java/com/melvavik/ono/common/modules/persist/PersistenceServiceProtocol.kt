/*
 * Declares the operations a persistence service must supply: resolving stored unresolved
 * transactions, tagging them as stateless or cloud, saving and removing debug data, keeping
 * feature flags and the last update check time, and looking up a transaction remotely. The
 * dispatch function is passed straight to Dispatcher. No method here returns a value. Results of
 * the getters and the lookup cannot come back as return values, so the lookup uses callbacks
 * instead.
 */
package com.melvavik.ono.common.modules.persist

import com.melvavik.ono.common.modules.sdk.models.OnoFeature
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.timing.ActivityTimeline
import com.melvavik.ono.common.modules.transaction.models.ATransaction
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.modules.transaction.models.OnoTransactionLookupResult
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.Dispatcher

/**
 * Contract between the state machines and the persistence service.
 */
abstract class PersistenceServiceProtocol(dispatch: (Action) -> Unit) :
    Dispatcher(dispatch) {

    /**
     * The message is a free-text reason; the state machine passes strings such as "coreIsReady".
     */
    abstract fun checkUnresolvedTransactions(message: String)
    abstract fun resolveNextTransaction()
    abstract fun markAsStatelessTransaction(clientTransactionId: String)
    abstract fun markAsCloudTransaction(clientTransactionId: String)
    /**
     * Returns Unit, so the loaded transaction must reach callers by some other route than the
     * return value.
     */
    abstract fun getStoredTransaction(clientTransactionId: String)

    /**
     * Client id, transaction and terminal may be null, so debug data can be saved before a
     * transaction or terminal exists.
     */
    abstract fun saveDebugData(
        clientTransactionId: String?,
        transaction: ATransaction?,
        terminal: Terminal?,
        activityTimeline: ActivityTimeline,
        summarizedTiming: Map<String, Double>,
        currentOnoSdkInstanceID: String,
    )

    abstract fun userSawCompletedScreen(
        clientTransactionId: String,
        wasSuccess: Boolean,
    )

    abstract fun removeDebugData(clientTransactionId: String)

    abstract fun removeFromUnresolvedList(clientTransactionId: String)

    abstract fun clearFeatureFlags()
    abstract fun setLastUpdateCheck(checkedAt: Long)
    /**
     * Returns Unit, like retrieveFeatureFlags below, so the stored time is not handed back from
     * this call.
     */
    abstract fun getLastUpdateCheck()
    abstract fun retrieveFeatureFlags()
    abstract fun storeFeatureFlags(flags: List<OnoFeature>)

    /**
     * Reports through onComplete or onError rather than a return value.
     */
    abstract fun onoLookupTransaction(
        clientTransactionUUID: String,
        includeReceiptInfo: Boolean,
        onComplete: (OnoTransactionLookupResult) -> Unit,
        onError: (ErrorDetails) -> Unit,
    )
}
