package com.melvavik.ono.common.modules.persist

import com.melvavik.ono.common.modules.sdk.models.OnoFeature
import com.melvavik.ono.common.persist.StoredTransaction
import com.melvavik.ono.common.store.Action

/**
 * Sealed, so handlers matching on these actions see every persistence action. Each subclass picks
 * its logging base on purpose: stored transactions log only shortToString(), and feature flags log
 * only their count, so their contents stay out of logs. Actions carrying just a
 * clientTransactionId use FullContentOnLog. Changing a base class changes what is written to logs.
 */
internal sealed class PersistenceActions : Action.Group()
{
    /**
     * Carries a stored transaction.
     */
    internal data class StoredTransactionResult(val storedTransaction: StoredTransaction) :
        Action.ContentOmittedOnLogAction(storedTransaction.shortToString())

    /********* FEATURE FLAGS **********/
    /**
     * Retrieve the feature flags
     */
    class RetrieveFeatureFlags(reason: String) :
        Action.LoggedOnDebugOnlyContentOmitted(reason)
    /**
     * The retrieved feature flags.
     */
    internal data class FeatureFlags(val flags: List<OnoFeature>) :
        Action.LoggedOnDebugOnlyContentOmitted("count: ${flags.size}")

    /**
     * Clear the feature flags.
     */
    class ClearFeatureFlags : Action.ContentOmittedOnLogAction()

    /********** UPDATE CHECK ***********/
    internal data class GetLastUpdateCheck(val message: String)
        : Action.ScheduledAction(message)
    /**
     * The last time an update check was made
     */
    data class GotLastUpdateCheck(val lastCheckedAt: Long)
        : Action.ContentOmittedOnLogAction()
    /*************** TRANSACTIONS  *****************************************/

    /**
     * The transaction was posted to Core successfully.
     */
    internal data class PostedToCoreSuccessfully(val clientTransactionId: String)
        : Action.FullContentOnLog()

    /**
     * Resolve the next transaction.
     */
    internal class ResolveNextTransaction : Action.FullContentOnLog()

    /**
     * Mark the transaction as stateless.
     */
    internal data class MarkAsStatelessTransaction(val clientTransactionId: String) :
        Action.FullContentOnLog()

    /**
     * Mark the transaction as a cloud transaction.
     */
    internal data class MarkAsCloudTransaction(val clientTransactionId: String) :
        Action.FullContentOnLog()

    /**
     * Check for unresolved transactions.
     */
    internal data class CheckUnresolvedTransactions(val message: String) :
        Action.ScheduledAction(message)
}
