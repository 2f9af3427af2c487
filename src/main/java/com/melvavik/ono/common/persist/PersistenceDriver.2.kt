package com.melvavik.ono.common.persist

import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.uuidString
import com.melvavik.ono.common.logging.LogLevel
import com.melvavik.ono.common.logging.Logger.currentTimeMillis
import com.melvavik.ono.common.logging.Logger.d
import com.melvavik.ono.common.logging.Logger.w
import com.melvavik.ono.common.modules.core.CoreCommands
import com.melvavik.ono.common.modules.core.models.DebuggingInfo
import com.melvavik.ono.common.modules.logging.LoggingCommands
import com.melvavik.ono.common.modules.ono.OnoActions
import com.melvavik.ono.common.modules.persist.PersistenceActions
import com.melvavik.ono.common.modules.persist.enums.ShownFinalScreen
import com.melvavik.ono.common.modules.sdk.models.OnoFeature
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.timing.ActivityTimeline
import com.melvavik.ono.common.modules.transaction.enums.PaymentProcessor
import com.melvavik.ono.common.modules.transaction.enums.PaymentType
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.modules.transaction.models.ATransaction
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.modules.transaction.models.OnoTransactionLookupResult
import com.melvavik.ono.common.modules.transaction.models.Unclassified
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.utils.Messages
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

/**
 * Keeps one record under "current_transaction" and any number of records under
 * "unresolved_<clientTransactionId>" in key-value storage. Results are reported by dispatching
 * actions rather than returned.
 */
class PersistenceDriver(private val persist: IPersistentStorage, val dispatch: (action: Action) -> Unit) {

    fun saveDebugData(transaction: ATransaction?, terminal: Terminal?, activityTimeline: ActivityTimeline, summarizedTiming: Map<String, Double>, currentOnoSdkInstanceID: String) {
        if (transaction == null) return
        val debuggingInfo = DebuggingInfo(timeline = activityTimeline, paymentProcessor = PaymentProcessor.ONO, transaction = transaction, terminal = terminal, summarizedTiming = summarizedTiming, terminalConfig = null, transactionError = transaction.transactionError)
        // State is stored as the lowercase enum name; completed-state checks elsewhere compare
        // lowercase names.
        val newCurrentTransaction = transaction.run { StoredTransaction(clientTransactionId, sdkTransactionId, paymentType.onoSwitchName, state.name.lowercase(), completedScreen = null, debugData = debuggingInfo.mappedDebugData.toJsonElement().toString(), timeStamp = currentTimeMillis.toFloat(), sdkInstanceID = currentOnoSdkInstanceID) }

        // A different transaction becoming current moves the previous one to its own unresolved
        // key first, so it is not lost by the overwrite. The same id goes through the
        // non-regressing merge instead.
        persist.get("current_transaction")?.let { storedTransaction(it) }?.let { ct ->
            if (ct.clientTransactionId != newCurrentTransaction.clientTransactionId) {
                persist.put("unresolved_${ct.clientTransactionId}", Json.encodeToString(StoredTransaction.serializer(), ct))
                persist.put("current_transaction", Json.encodeToString(StoredTransaction.serializer(), newCurrentTransaction))
            } else {
                maybeUpdatePersistedTransaction("current_transaction", ct, newCurrentTransaction)
            }
        } ?: run {
            persist.put("current_transaction", Json.encodeToString(StoredTransaction.serializer(), newCurrentTransaction))
        }
    }

    fun removeDebugData(clientTransactionId: String) {
        // The current record is removed only when its id matches. The unresolved entry for the id
        // is removed either way.
        persist.get("current_transaction")?.let { storedTransaction(it) }?.let { if (it.clientTransactionId == clientTransactionId) it else null }?.run {
            persist.remove("current_transaction")
        }
        persist.remove("unresolved_$clientTransactionId")
        dispatch(PersistenceActions.ResolveNextTransaction())
    }

    fun removeFromUnresolvedList(clientTransactionId: String) {
        persist.remove("unresolved_$clientTransactionId")
    }

    fun checkUnresolvedTransactions(message: String) {
        d(TAG, "checkUnresolvedTransactions [$message] ")
        persist.get("current_transaction")?.let { storedTransaction(it) }?.let { st ->
            if (st.sdkInstanceID == OnoSDK.currentInstanceID) {
                d(TAG, "Transaction(${st.clientTransactionId}) was created by the current instance of OnoSDK, thus skipping it from the current transaction resolutions assuming that it is still in progress")
            } else {
                persist.put("unresolved_${st.clientTransactionId}", Json.encodeToString(StoredTransaction.serializer(), st))
                persist.remove("current_transaction")
            }
        }

        resolveNextTransaction()
    }

    fun userSawCompletedScreen(clientTransactionId: String, wasSuccess: Boolean) {
        persist.get("current_transaction")?.let { storedTransaction(it) }?.run {
            if (clientTransactionId == this.clientTransactionId) {
                val finalScreen = if (wasSuccess) ShownFinalScreen.TX_SUCCESS else ShownFinalScreen.TX_FAILURE
                val updatedCompletedTransaction = copy(
                    completedScreen = finalScreen,
                    debugData = addMapToDebugData(
                        debugDataJsonAsStr = this.debugData, keyValueMap = mapOf(
                            "ShownFinalScreen" to JsonPrimitive(finalScreen.name),
                            "StatelessTransaction" to JsonPrimitive(this.isStatelessTransaction),
                        )
                    ),
                    timeStamp = currentTimeMillis.toFloat(),
                )

                maybeUpdatePersistedTransaction("current_transaction", this, updatedCompletedTransaction)

                // Records from another SDK instance are not uploaded here. They are picked up once
                // checkUnresolvedTransactions moves them to the unresolved set.
                if (OnoSDK.currentInstanceID == sdkInstanceID) {
                    uploadToCore(updatedCompletedTransaction)
                }
            } else {
                w(TAG, "userSawCompletedScreen for Transaction($clientTransactionId) different from CURRENT Transaction(${this.clientTransactionId})")
            }
        }
    }

    /**
     * Keys in keyValueMap override existing keys. If the stored string is not a JSON object, it is
     * returned unchanged.
     */
    private fun addMapToDebugData(debugDataJsonAsStr: String, keyValueMap: Map<String, JsonElement>): String {
        return runCatching {
            Json.decodeFromString<Map<String, JsonElement>>(debugDataJsonAsStr).plus(keyValueMap).toJsonElement().toString()
        }.getOrNull() ?: debugDataJsonAsStr

    }

    fun getStoredTransaction(clientTransactionId: String): StoredTransaction? {
        // The unresolved entry wins. The fallback to the current record does not compare ids, so
        // the result may belong to another transaction.
        return (persist.get("unresolved_${clientTransactionId}") ?: persist.get("current_transaction"))?.let { storedTransaction(it) }
    }

    fun lookupTransaction(clientTransactionUUID: String, includeReceiptInfo: Boolean, onComplete: (OnoTransactionLookupResult) -> Unit, onError: (ErrorDetails) -> Unit) {
        // The current transaction is only considered when it is completed but not approved
        val st = persist.get("unresolved_${clientTransactionUUID}")?.let { storedTransaction(it) }
            ?: persist.get("current_transaction")?.let { storedTransaction(it) }
                ?.takeIf { it.clientTransactionId == clientTransactionUUID }
                ?.takeIf { it.state.lowercase() in TransactionState.completedStates.map { state -> state.name.lowercase() } }
                ?.takeIf { !it.isApprovedState }

        // A null here means no unresolved entry exists and the current record is either absent,
        // for another id, not completed, or approved.
        if (st == null) {
            dispatch(OnoActions.LookupTransactionByClientId(clientTransactionUUID, onComplete, onError, includeReceiptInfo))
        } else if (st.isCloudTransaction) {
            dispatch(OnoActions.LookupTransactionByClientId(clientTransactionUUID, onComplete, onError, includeReceiptInfo))
        } else if (!st.wasApprovedCompleteScreenShown()) {
            onError(Unclassified.Failed(Messages.Error.TRANSACTION_FAILED, "Found a failed transaction from the persisted unresolved transaction data"))
        } else {
            dispatch(OnoActions.LookupTransactionByClientId(clientTransactionUUID, onComplete, onError, includeReceiptInfo))
        }
    }

    fun resolveNextTransaction() {
        // Matching uses contains, not a prefix. A "current_transaction" key alone makes the list
        // non-empty, but only an unresolved key is ever processed. At most one is handled per
        // call, in whatever order keys() returns. removeDebugData dispatches
        // ResolveNextTransaction to continue the chain.
        val keysToAttempt = persist.keys().filter { it.contains("unresolved_") || it.contains("current_transaction") }

        if (keysToAttempt.isNotEmpty()) {
            keysToAttempt.firstNotNullOfOrNull { key ->
                if (key.contains("unresolved_")) key else null
            }?.run {
                persist.get(this)?.let {
                    storedTransaction(it)
                }?.also {
                    // An approved state whose approved final screen was not recorded is reported
                    // as an error to be reversed, not as approved.
                    if (it.isApprovedState) {
                        resolvedApprovedStoredTransaction(it, this)
                    } else {
                        uploadToCore(it)
                    }
                }
            }
        } else {
            d(TAG, "There are no persisted transactions that needs to be resolved.")
        }
    }

    /**
     * Tries the current format first, then the V1 format. Returns null if both fail to parse.
     */
    private fun storedTransaction(storedTransactionJsonString: String): StoredTransaction? {
        return runCatching {
            Json.decodeFromString(StoredTransaction.serializer(), storedTransactionJsonString)
        }.getOrNull() ?: runCatching {
            storedTransactionFromV1(Json.decodeFromString(StoredTransaction.StoredTransactionV1.serializer(), storedTransactionJsonString))
        }.getOrNull()
    }

    private fun storedTransactionFromV1(storedTransactionV1: StoredTransaction.StoredTransactionV1): StoredTransaction {
        // Any parse failure yields nulls. A missing sdkTransactionId becomes a fresh UUID, and a
        // missing payment type defaults to CARD.
        val (sdkTransactionId, paymentType) = runCatching {
            val transactionDataFromDebugData = Json.decodeFromString<Map<String, JsonElement>>(storedTransactionV1.debugData)["transaction"]?.let { it as? JsonObject }
            transactionDataFromDebugData?.get("sdkTransactionId")?.jsonPrimitive?.content to transactionDataFromDebugData?.get("paymentType")?.jsonPrimitive?.content
        }.getOrElse {
            w(TAG, "The debug data for a stored transaction is not a valid JSON")
            null to null
        }
        return StoredTransaction(
            clientTransactionId = storedTransactionV1.transactionId,
            sdkUniqueTransactionId = sdkTransactionId ?: uuidString(),
            paymentMethod = paymentType ?: PaymentType.CARD.onoSwitchName,
            state = storedTransactionV1.state,
            debugData = storedTransactionV1.debugData,
            completedScreen = storedTransactionV1.completedScreen?.let { x -> ShownFinalScreen.entries.firstOrNull { it.name.equals(x, true) } },
            timeStamp = storedTransactionV1.timeStamp
        )
    }

    private fun resolvedApprovedStoredTransaction(storedTransaction: StoredTransaction, storageKey: String) {
        if (storedTransaction.wasApprovedCompleteScreenShown()) {
            uploadToCore(storedTransaction)
        } else {
            val reverseTransactionDebugData = mapOf(
                "transactionState" to JsonPrimitive("ERROR".lowercase()),
                "internalDescription" to JsonPrimitive("Attempting to reverse the transaction because the TRANSACTION APPROVED final screen was not shown to the user.")
            )

            // Malformed debug data is kept as a raw string under transaction.brokenData, so the
            // report still carries the error markers and ids.
            val updatedDebugData = runCatching {
                (storedTransaction.debugData.let { Json.decodeFromString<Map<String, JsonElement>>(it) }.plus(reverseTransactionDebugData)).toJsonElement().toString()
            }.getOrElse {
                d(TAG, "The stored transaction debug data is malformed, reporting it to core with minimal data.")
                reverseTransactionDebugData.plus(
                    "transaction" to mapOf(
                        "paymentMethod" to storedTransaction.paymentMethod,
                        "clientTransactionId" to storedTransaction.clientTransactionId,
                        "sdkTransactionId" to storedTransaction.sdkUniqueTransactionId,
                        "paymentProcessor" to "ONO",
                        "state" to "ERROR".lowercase(),
                        "brokenData" to storedTransaction.debugData,
                    ).toJsonElement()
                ).toJsonElement().toString()
            }

            val newStoredTransaction = storedTransaction.copy(
                debugData = updatedDebugData,
            )

            // Written back under the same key before upload, so a later retry sends the same
            // error-marked data.
            persist.put(storageKey, Json.encodeToString(StoredTransaction.serializer(), newStoredTransaction))

            uploadToCore(newStoredTransaction)
        }
    }

    fun retrieveFeatureFlags() {
        // A missing key still dispatches an empty list, so listeners always get a FeatureFlags
        // action.
        persist.get("feature_flags")?.let { Json.decodeFromString(ListSerializer(OnoFeature.serializer()), it) }?.run {
            dispatch(PersistenceActions.FeatureFlags(this))
        } ?: dispatch(PersistenceActions.FeatureFlags(emptyList()))
    }

    fun storeFeatureFlags(flags: List<OnoFeature>) {
        persist.put("feature_flags", Json.encodeToString(ListSerializer(OnoFeature.serializer()), flags))
    }

    fun clearFeatureFlags() {
        persist.remove("feature_flags")
    }

    fun setLastUpdateCheck(checkedAt: Long) {
        persist.put("last_update_check", "$checkedAt")
    }

    fun markAsStatelessTransaction(clientTransactionId: String) {
        updateStoreTransactionFlags(clientTransactionId, StoredTransactionFlags.STATELESS)
    }

    fun markAsCloudTransaction(clientTransactionId: String) {
        updateStoreTransactionFlags(clientTransactionId, StoredTransactionFlags.CLOUD)
    }

    private fun updateStoreTransactionFlags(clientTransactionId: String, storedTransactionFlags: StoredTransactionFlags) {
        persist.get("current_transaction")?.let { currentTransactionJson ->
            storedTransaction(currentTransactionJson)?.let { storedTransaction ->
                // Only the stored CURRENT_TRANSACTION with the same clientTransactionId gets flagged
                if (storedTransaction.clientTransactionId == clientTransactionId) {
                    // Flags apply only to the current record. Unresolved records are never flagged
                    // here.
                    val updatedStoredTransaction = when (storedTransactionFlags) {
                        StoredTransactionFlags.STATELESS -> storedTransaction.copy(isStatelessTransaction = true)
                        StoredTransactionFlags.CLOUD -> storedTransaction.copy(isCloudTransaction = true)
                    }

                    maybeUpdatePersistedTransaction("current_transaction", storedTransaction, updatedStoredTransaction)

                    d(TAG, "updateStoreTransactionFlags with $storedTransactionFlags, $clientTransactionId is flagged successfully")
                } else {
                    d(TAG, "updateStoreTransactionFlags with $storedTransactionFlags failed, $clientTransactionId is not a clientTransactionId for a stored CURRENT_TRANSACTION")
                }
            } ?: d(TAG, "updateStoreTransactionFlags with $storedTransactionFlags failed, json for CURRENT_TRANSACTION is not deserializable to a STORED_TRANSACTION")
        } ?: d(TAG, "updateStoreTransactionFlags with $storedTransactionFlags failed, CURRENT_TRANSACTION returned NULL")
    }

    fun getLastUpdateCheck() {
        // A missing value is reported as 0.
        dispatch(PersistenceActions.GotLastUpdateCheck(persist.get("last_update_check")?.toLong() ?: 0L))
    }

    /**
     * A record that is not completed is replaced wholesale. If both are completed, state and ids
     * stay from the old record, flags are OR-ed, and screen, debug data, timestamp and instance id
     * come from the new one. If the old record is completed and the new one is not, nothing is
     * written, so a completed record never goes back to an earlier state.
     */
    private fun maybeUpdatePersistedTransaction(storageKey: String, oldTransaction: StoredTransaction, newTransaction: StoredTransaction) {
        if (!oldTransaction.isCompleted()) {
            persist.put(storageKey, Json.encodeToString(StoredTransaction.serializer(), newTransaction))
        } else if (newTransaction.isCompleted() && oldTransaction.isCompleted()) {
            val updatedTransaction = oldTransaction.copy(
                completedScreen = newTransaction.completedScreen,
                isStatelessTransaction = oldTransaction.isStatelessTransaction || newTransaction.isStatelessTransaction,
                isCloudTransaction = oldTransaction.isCloudTransaction || newTransaction.isCloudTransaction,
                debugData = newTransaction.debugData,
                timeStamp = newTransaction.timeStamp,
                sdkInstanceID = newTransaction.sdkInstanceID
            )

            persist.put(storageKey, Json.encodeToString(StoredTransaction.serializer(), updatedTransaction))
        }
    }

    private fun uploadToCore(st: StoredTransaction) {
        // A recorded approved screen reports approval and uploads logs at INFO. Every other case
        // reports failure with DEBUG logs.
        if (st.wasApprovedCompleteScreenShown()) {
            dispatch(CoreCommands.BackgroundTransactionApproved(transactionId = st.clientTransactionId, debugData = st.debugData))
            dispatch(LoggingCommands.UploadLogs(logUUID = st.clientTransactionId, logLevel = LogLevel.INFO))
        } else {
            dispatch(CoreCommands.BackgroundTransactionFailed(transactionId = st.clientTransactionId, debugData = st.debugData))
            dispatch(LoggingCommands.UploadLogs(logUUID = st.clientTransactionId, logLevel = LogLevel.DEBUG))
        }
    }

    companion object {
        val TAG = OnoSDK.loggingTag("persist", "PersistenceDriver")
    }
}
