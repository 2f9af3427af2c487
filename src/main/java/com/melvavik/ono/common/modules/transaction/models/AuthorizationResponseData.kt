/*
 * Holds the fields of an authorization response, and mappedInfo turns them into a map for logging.
 * The arpc field is left out of that map.
 */
package com.melvavik.ono.common.modules.transaction.models

import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.transaction.enums.TransactionState

data class AuthorizationResponseData(
    val transactionId: String,
    val isoResponseCode: String,
    val chargeResult: TransactionState,
    val chargeResultMessage: String?,
    val arpc: SensitiveString?,
    val signatureRequired: Boolean?
) {
    val mappedInfo: Map<String, Any?>
        get() = mapOf(
            "transactionId" to transactionId,
            "isoResponseCode" to isoResponseCode,
            "chargeResult" to chargeResult.name,
            "chargeResultMessage" to chargeResultMessage,
            "signatureRequired" to signatureRequired
        )
}
