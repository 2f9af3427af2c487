/*
 * Holds a merchant's name, address and phone number as immutable strings.
 */
package com.melvavik.ono.common.models

data class OnoMerchantInfo(
    val name: String,
    val address: String,
    val phoneNumber: String
)
