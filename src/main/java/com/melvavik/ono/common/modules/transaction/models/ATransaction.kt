/*
 * Abstract base for a payment transaction. Subclasses supply the amounts, identifiers, state,
 * result and error, and the base builds receipt info, a metadata map, an identifier map and a
 * debug map from them. Each derived value is a getter or function that is computed again on every
 * call and never cached. Maps are joined with `+`, so on a key clash the entry from the later map
 * wins.
 */
package com.melvavik.ono.common.modules.transaction.models

import com.melvavik.ono.common.localisation.Localise
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.models.TransactionInitiator
import com.melvavik.ono.common.modules.ono.enums.OnoMetaDataKeys
import com.melvavik.ono.common.modules.transaction.enums.ATransactionState
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.enums.PaymentType

abstract class ATransaction {
    abstract val amountInCents: Long
    abstract val clientTransactionId: String
    abstract val sdkTransactionId: String
    abstract val switchTransactionId: String?
    abstract val currency: OnoCurrency
    abstract val createdTime: String
    abstract val paymentType: PaymentType
    abstract val initiatedBy: TransactionInitiator
    abstract val metadata: Map<String, String>?
    abstract val paymentTypeSpecificDebugInfo: Map<String, Any?>
    abstract val onoTransactionResult: OnoTransactionResult?
    abstract val transactionError: TransactionError?
    abstract val chargeResult: String?
    abstract val state: ATransactionState
    abstract val isCompleted: Boolean
    abstract val isAbortable: Boolean
    abstract val isBusy: Boolean
    abstract val tipAmountInCentsIncludedInAmount: Int
    abstract fun userDescription(): String?
    abstract fun internalDescription(): String?
    abstract fun toShortString(): String

    /**
     * Rebuilt from the current transaction on every read, so it follows later state changes.
     */
    val receiptInfo: OnoReceiptInfo?
        get() = OnoReceiptInfo.fromOnoTransaction(this)

    /**
     * The integrator entries come first, so a key in metadata equal to one of them replaces the
     * integrator value. Null metadata leaves only the two integrator entries.
     */
    open fun onoMetaData(): Map<String, String?> =
        mapOf(
            OnoMetaDataKeys.INTEGRATOR.value to initiatedBy.integrator,
            OnoMetaDataKeys.INTEGRATOR_UUID.value to initiatedBy.integratorUUID
        ) + (metadata ?: emptyMap())

    /**
     * Calling toString on a null switchTransactionId gives the text "null", not a null value.
     */
    fun identifiersMap(): Map<String, String?> = mapOf(
        "sdkTransactionId" to sdkTransactionId,
        "clientTransactionId" to clientTransactionId,
        "switchTransactionId" to switchTransactionId.toString()
    )

    /**
     * Entries are merged in this order: the base entries, then identifiersMap, the initiator map,
     * the payment-type map, then the connection data. Any later map overwrites a key used earlier.
     * Newlines in the internal description become ⏎ so the value stays on one line.
     */
    val transactionDebugInfo: Map<String, Any?> get() = mapOf(
        "amountInCents" to amountInCents,
        "userDescription" to userDescription(),
        "state" to state.name,
        "currency" to currency.name,
        "chargeResult" to chargeResult,
        "transactionId" to switchTransactionId,
        "paymentType" to paymentType.onoSwitchName,
        "onoTransactionResult" to onoTransactionResult?.mappedInfo,
        "tipAmountInCentsIncludedInAmount" to tipAmountInCentsIncludedInAmount,
        "internalDescription" to internalDescription()?.replace("\n", "⏎"),
        "uiLocale" to Localise.locale,
        "created" to createdTime,
        "metadata" to metadata,
        ) + identifiersMap() + initiatedBy.toMap() + paymentTypeSpecificDebugInfo + Logger.connectionInfo.getMappedData()
}
