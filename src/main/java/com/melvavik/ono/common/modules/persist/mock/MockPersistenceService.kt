/*
 * Implements the persistence protocol with overrides that do nothing, so callers can run without
 * storage. Only getLastUpdateCheck produces output: it dispatches GotLastUpdateCheck carrying the
 * private lastUpdateCheck field. Because setLastUpdateCheck discards its argument, every read
 * reports 0. Stored transactions, feature flags and debug data are never kept or returned.
 */
package com.melvavik.ono.common.modules.persist.mock

import com.melvavik.ono.common.modules.persist.PersistenceActions
import com.melvavik.ono.common.modules.persist.PersistenceServiceProtocol
import com.melvavik.ono.common.modules.sdk.models.OnoFeature
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.timing.ActivityTimeline
import com.melvavik.ono.common.modules.transaction.models.ATransaction
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.modules.transaction.models.OnoTransactionLookupResult
import com.melvavik.ono.common.store.Action

class MockPersistenceService(dispatch: (action: Action) -> Unit) : PersistenceServiceProtocol(dispatch) {

    /**
     * Only read, never assigned here, so it stays at 0 for the life of the instance.
     */
    private var lastUpdateCheck: Long = 0

    override fun checkUnresolvedTransactions(message: String) {

    }

    override fun resolveNextTransaction() {

    }

    override fun removeFromUnresolvedList(clientTransactionId: String) {}

    override fun removeDebugData(clientTransactionId: String) = Unit

    override fun saveDebugData(
        clientTransactionId: String?,
        transaction: ATransaction?,
        terminal: Terminal?,
        activityTimeline: ActivityTimeline,
        summarizedTiming: Map<String, Double>,
        currentOnoSdkInstanceID: String,
    ) = Unit

    override fun getStoredTransaction(clientTransactionId: String) {

    }

    override fun retrieveFeatureFlags() {

    }

    override fun storeFeatureFlags(flags: List<OnoFeature>) = Unit

    override fun clearFeatureFlags() {

    }

    override fun userSawCompletedScreen(clientTransactionId: String, wasSuccess: Boolean) = Unit

    override fun markAsStatelessTransaction(clientTransactionId: String) = Unit

    override fun markAsCloudTransaction(clientTransactionId: String) = Unit

    override fun setLastUpdateCheck(checkedAt: Long) = Unit

    override fun getLastUpdateCheck() {
        // This is the only override that dispatches. A caller waiting for the stored value always
        // receives this action, with 0.
        dispatch(PersistenceActions.GotLastUpdateCheck(lastUpdateCheck))
    }

    /**
     * Neither onComplete nor onError is ever called. Code that waits on a lookup result gets no
     * answer.
     */
    override fun onoLookupTransaction(
        clientTransactionUUID: String,
        includeReceiptInfo: Boolean,
        onComplete: (OnoTransactionLookupResult) -> Unit,
        onError : (ErrorDetails) -> Unit,
    ) = Unit

}
