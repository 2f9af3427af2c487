/*
 * Holds immutable settings for a payments HTTP client built on Ktor: the base URL, an optional
 * user agent and auth data, the payload format (protobuf unless set), and retry settings. It also
 * holds an optional suspend function that receives the request builder and returns a correlation
 * id or null. Nested types group the retry and backoff choices, and every field except baseUrl has
 * a default.
 */
package com.melvavik.cloud.payments.client.base

import io.ktor.client.request.HttpRequestBuilder

data class ClientOptions(
    val baseUrl: String,
    val userAgent: String? = null,
    val authData: AuthData? = null,
    val payloadFormat: PayloadFormat = PayloadFormat.PROTOBUF,
    val httpRetryOptions: HttpRetryOptions = HttpRetryOptions(),
    val correlationIdGenerator: (suspend (HttpRequestBuilder) -> String?)? = null
) {
    enum class PayloadFormat {
        JSON,
        PROTOBUF
    }

    /**
     * Both backoff option sets are always present with their defaults, whichever BackoffMode is
     * chosen.
     */
    data class HttpRetryOptions(
        val enabled: Boolean = true,
        val maxRetriesPerRequest: Int = 3,
        val retryOnTimeouts: Boolean = true,
        val retryOnServerErrors: Boolean = true,
        val backoffMode: BackoffMode = BackoffMode.EXPONENTIAL,
        val fixedBackoffOptions: FixedBackoffOptions = FixedBackoffOptions(),
        val exponentialBackoffOptions: ExponentialBackoffOptions = ExponentialBackoffOptions(),
    ) {
        data class FixedBackoffOptions(
            val millis: Long = 1_000,
            val randomizationMs: Long = 1_000,
            val respectRetryAfterHeader: Boolean = true
        )

        data class ExponentialBackoffOptions(
            val base: Double = 2.0,
            val maxDelayMs: Long = 60_000,
            val randomizationMs: Long = 1_000,
            val respectRetryAfterHeader: Boolean = true
        )

        enum class BackoffMode {
            FIXED,
            EXPONENTIAL
        }
    }
}
