/*
 * Base for platform API clients that builds one shared Ktor HttpClient with logging, an auth
 * header, an optional correlation id and optional retries. The auth plugin is given a reference to
 * the mutable authData property, so clearAuthData and updateAuthData can change what it sees
 * without rebuilding the client. Retry checks go through isRetryableResponse and isRetryableError.
 * Both first require a GET or a request marked with IDEMPOTENT.
 */
package com.melvavik.cloud.payments.client.base

import com.melvavik.cloud.payments.client.api.ApiErrorException
import com.melvavik.cloud.payments.client.createPlatformHttpClient
import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.network.sockets.SocketTimeoutException
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.HttpRequest
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpResponse
import io.ktor.client.utils.unwrapCancellationException
import io.ktor.http.HttpMethod
import io.ktor.util.AttributeKey
import io.ktor.util.Attributes
import java.util.concurrent.CancellationException

abstract class BasePlatformClient(
    val clientOptions: ClientOptions,
) {
    /**
     * Declared before httpClient so it is already set when the client builder runs. Property
     * initializers run top to bottom.
     */
    private var authData: AuthData? = clientOptions.authData

    /**
     * Read only once, while httpClient is built, so later changes to the options do not alter
     * retry behaviour.
     */
    private var retryOptions = clientOptions.httpRetryOptions

    companion object {
        // Request attribute marking a non-GET request as safe to retry
        val IDEMPOTENT: AttributeKey<Boolean> = AttributeKey("idempotent")
    }

    protected val httpClient: HttpClient =
        createPlatformHttpClient(clientOptions) {
            install(Logging) {
                logger =
                    object : Logger {
                        override fun log(message: String) = Napier.v(message)
                    }
                level = LogLevel.INFO
            }

            install(AuthHeaderClientPlugin) {
                // A bound property reference, not the current value, so a later clearAuthData or
                // updateAuthData is visible through it.
                tokenProvider = ::authData
            }

            clientOptions.correlationIdGenerator?.let { correlationIdGenerator ->
                install(CorrelationIdClientPlugin) {
                    this.correlationIdGenerator = correlationIdGenerator
                }
            }

            // With retries disabled, the retry plugin is not installed at all, so the
            // x-retry-count header is never added either.
            if (retryOptions.enabled) {
                install(HttpRequestRetry) {
                    maxRetries = retryOptions.maxRetriesPerRequest

                    if (retryOptions.retryOnServerErrors) {
                        retryIf(retryOptions.maxRetriesPerRequest) { request, response ->
                            isRetryableResponse(request, response)
                        }
                    } else {
                        // Responses are then never retried, but thrown exceptions can still be
                        // retried by the rule below.
                        retryIf(retryOptions.maxRetriesPerRequest) { _, _ -> false }
                    }

                    retryOnExceptionIf(retryOptions.maxRetriesPerRequest) { request, cause ->
                        isRetryableError(request, cause)
                    }

                    // Any other mode sets no delay here, leaving the plugin's own default in
                    // place.
                    when (retryOptions.backoffMode) {
                        ClientOptions.HttpRetryOptions.BackoffMode.FIXED -> {
                            constantDelay(
                                retryOptions.fixedBackoffOptions.millis,
                                retryOptions.fixedBackoffOptions.randomizationMs,
                                retryOptions.fixedBackoffOptions.respectRetryAfterHeader,
                            )
                        }

                        ClientOptions.HttpRetryOptions.BackoffMode.EXPONENTIAL -> {
                            exponentialDelay(
                                retryOptions.exponentialBackoffOptions.base,
                                retryOptions.exponentialBackoffOptions.maxDelayMs,
                                retryOptions.exponentialBackoffOptions.randomizationMs,
                                retryOptions.exponentialBackoffOptions.respectRetryAfterHeader,
                            )
                        }

                        else -> {
                            // no-op
                        }
                    }

                    // Tags each retried attempt with the plugin's current retry count, so the
                    // server can tell a retry from a first attempt.
                    modifyRequest { request ->
                        request.headers.append("x-retry-count", retryCount.toString())
                    }
                }
            }
        }

    private fun isRetryableRequest(
        method: HttpMethod,
        attributes: Attributes,
    ): Boolean =
        (
            method == HttpMethod.Get ||
                attributes.getOrNull(BasePlatformClient.Companion.IDEMPOTENT) == true
        )

    /**
     * For example, a 503 to a POST marked IDEMPOTENT gives true, a 503 to an unmarked POST gives
     * false, and a 404 to a GET gives false.
     */
    internal fun isRetryableResponse(
        request: HttpRequest,
        response: HttpResponse,
    ): Boolean {
        val isServerError = response.status.value in 500..599
        return isServerError && isRetryableRequest(request.method, request.attributes)
    }

    internal fun isRetryableError(
        request: HttpRequestBuilder,
        cause: Throwable,
    ): Boolean {
        if (!isRetryableRequest(request.method, request.attributes)) return false
        // Timeouts are checked before the cancellation test because a timeout can arrive wrapped
        // in a cancellation exception. Without this order, a timeout would be treated as a
        // cancellation and never retried.
        if (isTimeoutException(cause)) return retryOptions.retryOnTimeouts
        // Cancellations and API error responses are final. Any other non-timeout failure on a
        // retryable request is retried.
        if (cause is CancellationException || cause is ApiErrorException) return false
        return true
    }

    fun clearAuthData() {
        authData = null
    }

    fun updateAuthData(authData: AuthData) {
        this.authData = authData
    }

    private fun isTimeoutException(throwable: Throwable): Boolean {
        // Unwraps a cancellation so that a timeout hidden inside one is still recognised.
        val exception = throwable.unwrapCancellationException()
        return exception is HttpRequestTimeoutException ||
            exception is ConnectTimeoutException ||
            exception is SocketTimeoutException
    }
}
