package com.melvavik.cloud.payments.client.base

/**
 * [AuthData] implementing the Session Token auth mechanism.
 */
public data class SessionTokenAuth(val token: String) : AuthData {
    /**
     * A single header carries the token, and no secret is sent, unlike SecretTokenAuth.
     */
    override fun headers(): Map<String, String> =
        mapOf(X_AUTH_TOKEN_HEADER to token)

    // Keeps the token out of the string form.
    override fun toString(): String = "AuthData"

    private companion object {
        const val X_AUTH_TOKEN_HEADER = "X-Auth-Token"
    }
}
