/*
 * Holds the nullable API token, merchant ID, integrator name and UUID.
 */
package com.melvavik.shared.data.api.auth

data class Auth(
    val apiToken: String?,
    val onoMerchantId: String?,
    val integratorName: String?,
    val integratorUUID: String?
)
