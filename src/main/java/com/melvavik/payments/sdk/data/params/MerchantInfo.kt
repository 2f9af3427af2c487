/*
 * Carries merchant details, is Java-serializable, and converts to the Ono library's merchant
 * model.
 */
package com.melvavik.payments.sdk.data.params

import com.melvavik.ono.common.models.OnoMerchantInfo

import java.io.Serializable

/**
 * This data class represents the merchant information
 */
data class MerchantInfo(
    val merchantId: String,
    val merchantName: String,
    val phone: String,
    val address: String,
) : Serializable {

    /**
     * merchantId is dropped, and the arguments go in name, address, phone order.
     */
    fun toOnoMerchantInfo() = OnoMerchantInfo(merchantName, address, phone)

}
