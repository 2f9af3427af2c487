/*
 * A reject request body. The ATransaction constructor copies both transaction ids and puts the
 * payment type's onoSwitchName under the single key paymentMethod.
 */
package com.melvavik.ono.common.api.bodies

import com.melvavik.ono.common.modules.transaction.models.ATransaction

data class OnoRejectByClientIdBody(
    val clientTransactionId: String,
    val sdkTransactionId: String,
    val paymentMethodInfo: Map<String, String?>
) {
    constructor(transaction: ATransaction) : this(
        transaction.clientTransactionId,
        transaction.sdkTransactionId,
        mapOf("paymentMethod" to transaction.paymentType.onoSwitchName)
    )
}
