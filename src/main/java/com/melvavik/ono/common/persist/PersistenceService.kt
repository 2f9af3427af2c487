/*
 * Implements PersistenceServiceProtocol by passing each call to one PersistenceDriver built over
 * the same storage and dispatch function, so both share one key-value store and send actions to
 * the same place. Most overrides forward their arguments unchanged. getStoredTransaction is the
 * one that adds logic, turning the driver's return value into either a StoredTransactionResult
 * action or a warning plus a ResolveNextTransaction action. The clientTransactionId argument of
 * saveDebugData is not passed on, since the driver reads the id from the transaction itself.
 */
package com.melvavik.ono.common.persist

import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.modules.persist.PersistenceActions
import com.melvavik.ono.common.modules.persist.PersistenceServiceProtocol
import com.melvavik.ono.common.modules.sdk.models.OnoFeature
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.timing.ActivityTimeline
import com.melvavik.ono.common.modules.transaction.models.ATransaction
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.modules.transaction.models.OnoTransactionLookupResult
import com.melvavik.ono.common.store.Action

class PersistenceService constructor(
    persist: IPersistentStorage,
    dispatch: (Action) -> Unit,
) : PersistenceServiceProtocol(dispatch) {

    /**
     * Used only by the warning in getStoredTransaction; the driver logs with its own TAG.
     */
    val tag = "OnoSDK> PersistenceService>"

    private val persistenceDriver = PersistenceDriver(persist, dispatch)

    override fun saveDebugData(
        clientTransactionId: String?,
        transaction: ATransaction?,
        terminal: Terminal?,
        activityTimeline: ActivityTimeline,
        summarizedTiming: Map<String, Double>,
        currentOnoSdkInstanceID: String,
    ) {
        // A null transaction makes the driver return without writing anything.
        persistenceDriver.saveDebugData(
            transaction,
            terminal,
            activityTimeline,
            summarizedTiming,
            currentOnoSdkInstanceID,
        )
    }

    override fun removeDebugData(clientTransactionId: String) {
        persistenceDriver.removeDebugData(clientTransactionId)
    }

    override fun checkUnresolvedTransactions(message: String) {
        persistenceDriver.checkUnresolvedTransactions(message)
    }

    override fun removeFromUnresolvedList(clientTransactionId: String) {
        persistenceDriver.removeFromUnresolvedList(clientTransactionId)
    }

    override fun userSawCompletedScreen(
        clientTransactionId: String,
        wasSuccess: Boolean,
    ) {
        persistenceDriver.userSawCompletedScreen(clientTransactionId, wasSuccess)
    }

    override fun getStoredTransaction(clientTransactionId: String) {
        // Null here means neither the unresolved key nor current_transaction holds a parseable
        // record.
        val storedTransaction = persistenceDriver.getStoredTransaction(clientTransactionId)

        if(storedTransaction === null){
            Logger.w(tag, "$clientTransactionId not found in persisted transactions")
            // A missing record moves the flow on to the next unresolved transaction instead of
            // reporting an error.
            dispatch(PersistenceActions.ResolveNextTransaction())
        } else {
            dispatch(PersistenceActions.StoredTransactionResult(storedTransaction))
        }
    }

    override fun onoLookupTransaction(
        clientTransactionUUID: String,
        includeReceiptInfo: Boolean,
        onComplete: (OnoTransactionLookupResult) -> Unit,
        onError: (ErrorDetails) -> Unit
    ) {
        // The driver may call onError itself or dispatch a remote lookup that carries both
        // callbacks.
        persistenceDriver.lookupTransaction(
            clientTransactionUUID,
            includeReceiptInfo,
            onComplete,
            onError
        )
    }

    override fun retrieveFeatureFlags() {
        persistenceDriver.retrieveFeatureFlags()
    }

    override fun clearFeatureFlags() {
        persistenceDriver.clearFeatureFlags()
    }

    override fun storeFeatureFlags(flags: List<OnoFeature>) {
        persistenceDriver.storeFeatureFlags(flags)
    }

    override fun resolveNextTransaction() {
        persistenceDriver.resolveNextTransaction()
    }

    override fun getLastUpdateCheck() {
        persistenceDriver.getLastUpdateCheck()
    }

    override fun setLastUpdateCheck(checkedAt: Long) {
        persistenceDriver.setLastUpdateCheck(checkedAt)
    }

    override fun markAsStatelessTransaction(clientTransactionId: String) {
        persistenceDriver.markAsStatelessTransaction(clientTransactionId)
    }

    override fun markAsCloudTransaction(clientTransactionId: String) {
        persistenceDriver.markAsCloudTransaction(clientTransactionId)
    }
}
