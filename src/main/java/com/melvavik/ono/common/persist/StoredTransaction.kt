/*
 * Persists one payment transaction as a serializable record and answers questions about it from
 * its stored state string and the final screen that was shown. The nested V1 to V4 classes keep
 * the older stored shapes, with each one's comment listing what the next shape changed. The
 * current class gives defaults to the fields added after V2, so data without them still decodes as
 * not stateless, not cloud and without an instance id.
 */
package com.melvavik.ono.common.persist

import com.melvavik.ono.common.api.bodies.models.filterNotNull
import com.melvavik.ono.common.modules.persist.enums.ShownFinalScreen
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import kotlinx.serialization.Serializable

// Stored versions, oldest first: v1 -> v2 -> v3 -> v4 -> current
@Serializable
data class StoredTransaction internal constructor(
    val clientTransactionId: String,
    val sdkUniqueTransactionId: String,
    val paymentMethod: String,
    val state: String,
    val completedScreen: ShownFinalScreen?,
    val debugData: String,
    val timeStamp: Float?,
    val sdkInstanceID: String? = null,
    val isStatelessTransaction: Boolean = false,
    val isCloudTransaction: Boolean = false
) {
    /**
     * Both checks must hold, so a TX_SUCCESS screen recorded while state is, for example,
     * "declined" gives false.
     */
    fun wasApprovedCompleteScreenShown(): Boolean {
        return (completedScreen == ShownFinalScreen.TX_SUCCESS) && isApprovedState
    }

    val isApprovedState: Boolean
        get() {
            // The comparison ignores case, so "approved" or "Approved" both count, but there is no
            // trimming, so " APPROVED" does not.
            return state.equals("APPROVED", ignoreCase = true)
        }

    fun isCompleted(): Boolean {
        // The raw state text is first turned into a TransactionState, so being complete depends on
        // that parse and on completedStates, not on the stored string itself.
        return TransactionState.completedStates.contains(TransactionState.fromStringOrNull(state))
    }

    fun shortToString(): String {
        // Only four fields go in, leaving out ids, debugData and timestamps. completedScreen adds
        // its enum name, or null, before filterNotNull runs on the map.
        return mapOf(
            "clientTransactionId" to clientTransactionId,
            "paymentMethod" to paymentMethod,
            "state" to state,
            "completedScreen" to completedScreen?.name
        ).filterNotNull().toString()
    }

    // changes
    // - added clientTransactionId
    // - transactionId -> sdkUniqueTransactionId
    // - added paymentMethod
    @Serializable
    internal data class StoredTransactionV1(
        val transactionId: String,
        val state: String,
        val completedScreen: String?,
        val debugData: String,
        val timeStamp: Float?
    )

    // changes
    // - added sdkInstanceID
    @Serializable
    internal data class StoredTransactionV2(
        val clientTransactionId: String,
        val sdkUniqueTransactionId: String,
        val paymentMethod: String,
        val state: String,
        val completedScreen: ShownFinalScreen?,
        val debugData: String,
        val timeStamp: Float?
    )

    // changes
    // - added isStatelessTransaction
    @Serializable
    internal data class StoredTransactionV3(
        val clientTransactionId: String,
        val sdkUniqueTransactionId: String,
        val paymentMethod: String,
        val state: String,
        val completedScreen: ShownFinalScreen?,
        val debugData: String,
        val timeStamp: Float?,
        val sdkInstanceID: String? = null
    )

    // changes
    // - added isCloudTransaction
    @Serializable
    internal data class StoredTransactionV4(
        val clientTransactionId: String,
        val sdkUniqueTransactionId: String,
        val paymentMethod: String,
        val state: String,
        val completedScreen: ShownFinalScreen?,
        val debugData: String,
        val timeStamp: Float?,
        val sdkInstanceID: String? = null,
        val isStatelessTransaction: Boolean = false
    )
}
