package com.melvavik.ono.common.api.bodies

data class OnoSignatureBody(
    val clientTransactionId: String,
    val transactionId: String,
    val signatureBase64: String,
    val attempt: Int = 0
) {
    /**
     * Masked so logging never prints the signature.
     */
    override fun toString(): String = "***"
}
