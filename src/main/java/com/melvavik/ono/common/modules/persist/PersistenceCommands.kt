/*
 * Declares the persistence commands as nested types of one Command.Group, each carrying only the
 * values its handler needs, such as a client transaction id, feature flags or a timestamp. Ten of
 * the fifteen extend Command.LoggedOnDebugOnlyContentOmitted, four extend
 * Command.FullContentOnLog, and the lookup extends Command.ContentOmittedOnLogCommand; a few pass
 * a summary string to the superclass constructor.
 */
package com.melvavik.ono.common.modules.persist

import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.modules.sdk.models.OnoFeature
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.timing.ActivityTimeline
import com.melvavik.ono.common.modules.transaction.models.ATransaction
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.modules.transaction.models.OnoTransactionLookupResult
import com.melvavik.ono.common.store.Command

class PersistenceCommands : Command.Group() {
   // removes the given transactionId from the unresolved transaction list
   data class RemoveFromUnresolvedList(val clientTransactionId: String) : Command.LoggedOnDebugOnlyContentOmitted()

   // removes the debug data associated with the given transactionID
   data class RemoveDebugData(val clientTransactionId: String) : Command.LoggedOnDebugOnlyContentOmitted()

   /**
    * A plain class with no fields, so equality is by identity and two instances never compare
    * equal.
    */
   class ResolveNextTransaction : Command.FullContentOnLog()

   /**
    * The message is kept only as a field and is not passed to the superclass constructor.
    */
   data class CheckUnresolvedTransactions(val message: String) : Command.LoggedOnDebugOnlyContentOmitted()

   // stores debug data for a transaction; the clientTransactionId is the logged content
   data class SaveDebugData(
      val clientTransactionId: String?,
      val transaction: ATransaction?,
      val terminal: Terminal?,
      val activityTimeline: ActivityTimeline,
      val summarizedTiming: Map<String, Double>,
      val currentOnoSdkInstanceID: String = OnoSDK.currentInstanceID
   ) : Command.LoggedOnDebugOnlyContentOmitted(clientTransactionId)

   data class SetLastUpdateCheck(val checkedAt: Long): Command.LoggedOnDebugOnlyContentOmitted()

   class GetLastUpdateCheck : Command.LoggedOnDebugOnlyContentOmitted()

   /**
    * Only the size reaches the superclass, so three flags give "count: 3" and no flag contents.
    */
   data class StoreFeatureFlags(val flags: List<OnoFeature>): Command.LoggedOnDebugOnlyContentOmitted("count: ${flags.size}")

   class RetrieveFeatureFlags : Command.LoggedOnDebugOnlyContentOmitted()

   class ClearFeatureFlags: Command.LoggedOnDebugOnlyContentOmitted()

   /**
    * Results come back through onComplete or onError rather than a return value; since this is a
    * data class, equality also compares the two lambda references.
    */
   data class LookupTransactionByClientId(
      val clientTransactionUUID: String,
      val onComplete: (OnoTransactionLookupResult) -> Unit,
      val onError: (ErrorDetails) -> Unit,
      val includeReceiptInfo: Boolean
   ) : Command.ContentOmittedOnLogCommand("$clientTransactionUUID, includeReceiptInfo = $includeReceiptInfo")

   data class GetStoredTransaction(val clientTransactionId: String) : Command.LoggedOnDebugOnlyContentOmitted()

   data class MarkAsStatelessTransaction(val clientTransactionId: String) : Command.FullContentOnLog()

   data class MarkAsCloudTransaction(val clientTransactionId: String) : Command.FullContentOnLog()

   data class UserSawCompletedScreen(val clientTransactionId: String, val wasSuccess: Boolean) : Command.FullContentOnLog()
}
