package com.melvavik.cloud.payments.client.base

/**
 * [AuthData] implementing the Secret Token auth mechanism.
 */
public data class SecretTokenAuth(val token: String, val secret: String) : AuthData {
    /**
     * Token and secret are sent as two separate headers. HTTP header names are case-insensitive,
     * so the lowercase names still match.
     */
    override fun headers(): Map<String, String> =
        mapOf(SDK_INTEGRATION_TOKEN_HEADER to token, SDK_INTEGRATION_SECRET_HEADER to secret)

    // Keeps the credentials out of the string form.
    override fun toString(): String = "AuthData"

    private companion object {
        const val SDK_INTEGRATION_TOKEN_HEADER = "sdk-integration-token"
        const val SDK_INTEGRATION_SECRET_HEADER = "sdk-integration-secret"
    }
}
