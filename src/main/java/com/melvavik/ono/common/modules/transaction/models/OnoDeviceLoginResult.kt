/*
 * Serializable result of a device login, holding a token and merchant or an error message, which
 * getMappedInfo flattens into a map.
 */
package com.melvavik.ono.common.modules.transaction.models

import kotlinx.serialization.Serializable

@kotlinx.serialization.Serializable
data class OnoDeviceLoginResult(
    val transactionToken: String?,
    val merchant: Merchant?,
    val errorMessage: String? = null,
) {

    @Serializable
    data class Merchant(
        val organizationId: String,
        val merchantId: String,
        val name: String,
        val city: String,
        val region: String,
        val country: String,
        val postalCode: String,
        val mcc: Int = 0,
    )

    /**
     * All three keys are always present, null values included; merchant stays a Merchant object
     * rather than a nested map.
     */
    fun getMappedInfo(): Map<String, Any?> {
        return mapOf(
            "transactionToken" to transactionToken,
            "merchant" to merchant,
            "errorMessage" to errorMessage,
        )
    }
}
