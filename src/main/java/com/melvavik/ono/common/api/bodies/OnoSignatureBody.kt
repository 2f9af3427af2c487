/*
 * A signature upload body tied to both transaction ids, with attempt defaulting to 0; its toString
 * hides every field, ids included.
 */
package com.melvavik.ono.common.api.bodies

import com.melvavik.ono.common.modules.transaction.models.Signature

data class OnoSignatureBody(
    val clientTransactionId: String,
    val transactionId: String,
    val signatureBase64: Signature,
    val attempt: Int = 0
) {
    /**
     * Masked so logging never prints the signature.
     */
    override fun toString(): String = "***"
}
