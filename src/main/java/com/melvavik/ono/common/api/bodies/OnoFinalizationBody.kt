/*
 * Builds the finalization request body, whose secondary constructors wrap either a QR code under
 * masterpassInfo or a finalization TLV under cardInfo as paymentMethodInfo.
 */
package com.melvavik.ono.common.api.bodies

import com.melvavik.ono.common.models.SensitiveString

data class OnoFinalizationBody(
    val clientTransactionId: String,
                               val transactionId: String,
                               val sdkTransactionId: String?,
                               val paymentMethodInfo: Map<String, Map<String, String?>>,
                                val attempt: Int = 0
) {

    constructor(clientTransactionId: String, transactionId: String, sdkTransactionId: String?, qrCode: String?)
            : this(clientTransactionId, transactionId, sdkTransactionId, mapOf("masterpassInfo" to mapOf("code" to qrCode)))

    /**
     * The TLV is unwrapped from SensitiveString here, so a null TLV gives a null tlv entry.
     */
    constructor(clientTransactionId: String, transactionId: String, sdkTransactionId: String?, finalizationTLV: SensitiveString?, attempt: Int)
            : this(clientTransactionId, transactionId, sdkTransactionId, mapOf("cardInfo" to mapOf("tlv" to finalizationTLV?.value)), attempt)

    /**
     * attempt is left out of this map, although the TLV constructor sets it.
     */
    fun getMappedData(): Map<String, Any?> {
        return mapOf(
            "clientTransactionId" to clientTransactionId,
            "transactionId" to transactionId,
            "sdkTransactionId" to sdkTransactionId,
            "paymentMethodInfo" to paymentMethodInfo
        )
    }

    /**
     * Masked like the charge body, so toString never prints the TLV or QR code.
     */
    override fun toString(): String {
        return "***"
    }

}
