/*
 * Logs each request and its response through the SDK Logger, with the detail set by logLevel: the
 * start and status lines whenever logging is on, bodies from SANITISED up, and headers only at
 * FULL_SANITSIED. A body that matches a keyword regex is replaced by a placeholder, and header
 * values whose names ApiHeaderKey marks as sensitive are masked through SensitiveString. The
 * response body is read from a cloned buffer, so the caller still receives it intact. Failures are
 * logged and rethrown unchanged.
 */
package com.melvavik.ono.android.api.interceptors

import com.melvavik.ono.common.api.ApiHeaderKey
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.models.SensitiveString
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

/**
 * ONO SDK custom [Interceptor] that logs requests and responses, hiding sensitive content.
 */
internal class HttpLoggingInterceptor(): Interceptor {
    val TAG: String = "HttpLoggingInterceptor>"
    var interceptorTag: String? = null

    /**
     * Levels are ordered by value and the checks below compare with >=. For example, BASIC (1)
     * logs neither headers nor bodies, SANITISED (2) logs bodies only, and FULL_SANITSIED (3) logs
     * both.
     */
    enum class LogLevel(val value: Int) {
        NONE(0),
        BASIC(1),
        SANITISED(2),
        FULL_SANITSIED(3);

        fun mustLogHeaders() : Boolean {
            return (this.value >= FULL_SANITSIED.value)
        }

        fun mustLogBody() : Boolean {
            return (this.value >= SANITISED.value)
        }
    }

    /**
     * Fixes the accessor names that Java callers see as getLogLevel and setLogLevel.
     */
    @get:JvmName("getLogLevel")
    @set:JvmName("setLogLevel")
    var logLevel : LogLevel =
        LogLevel.SANITISED

    /**
     * Writes the body into an okio Buffer and decodes it as UTF-8. An IOException yields a fixed
     * placeholder text instead of failing the request.
     */
    private fun bodyToString(request: RequestBody): String {
        return try {
            val buffer = Buffer()
            request.writeTo(buffer)
            buffer.readUtf8()
        } catch (e: IOException) {
            "did not work"
        }
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // With NONE, nothing is logged or timed and the request passes straight through.
        if (logLevel == LogLevel.NONE) {
            return chain.proceed(request)
        }

        var requestStartMessage =
            "--> ${request.method} ${request.url}"

        var requestBody = request.body
        if (requestBody != null) {
            // At the header-logging level, the byte count is left out of the start line.
            // Content-Length is logged separately by logHeadersAsNetworkInterceptor instead.
            if (logLevel.mustLogHeaders()) requestBody = null

            requestBody?.let {
                requestStartMessage += "(${it.contentLength()}-byte body)"
            }
        }
        logInfo(message = requestStartMessage)

        if (logLevel.mustLogBody()) {
            request.body?.let { it ->
                val requestBodyString = bodyToString(request = it)
                // The match is a case-insensitive substring search, so a body containing "spinner"
                // matches "pin" and the whole body is withheld.
                if (!testBodyForSensitiveInfo(body = requestBodyString)) {
                    logDebug(message = "---> RequestBody: $requestBodyString")
                } else {
                    logDebug(message = "---> RequestBody: Contains sensitive info")
                }
            }
        }

        // Content-Type and Content-Length are taken from the body object rather than from
        // request.headers.
        logHeadersAsNetworkInterceptor(request = request)
        logHeaders(headers = request.headers)

        try {
            // The timing brackets proceed, so it includes later interceptors and the network.
            // Nanoseconds are truncated to milliseconds, so 1,500,000 ns logs as 1 ms.
            val didRequestBeginAtNano = System.nanoTime()
            val response = chain.proceed(request)
            val didRequestEndAtNano = System.nanoTime()
            val requestDurationMilli = TimeUnit.NANOSECONDS.toMillis(didRequestEndAtNano - didRequestBeginAtNano)

            response.body?.let { responseBody ->
                val responseSize = "${responseBody.contentLength()}-byte"
                val responseDetail = "(${requestDurationMilli} ms (${responseSize} body)"

                logInfo(message = "<-- ${response.code} ${response.message} ${response.request.url} $responseDetail")
                logTlsAndCipherSuiteInfo(response = response)

                if (logLevel.mustLogBody()) {
                    // Requesting Long.MAX_VALUE buffers the entire body. Reading from a clone
                    // leaves the original buffer unconsumed for the caller.
                    val source = responseBody.source()
                    source.request(Long.MAX_VALUE)
                    val buffer = source.buffer.clone()

                    // The body is always decoded as UTF-8, whatever charset the Content-Type
                    // declares.
                    val charset: Charset = Charset.forName("UTF-8")
                    val responseBodyString = buffer.readString(charset)
                    if (!testBodyForSensitiveInfo(responseBodyString)) {
                        logDebug(message = "<--- ResponseBody: $responseBodyString")
                    } else {
                        logDebug(message = "<--- ResponseBody: Contains sensitive info")
                    }
                }
            } ?: run {
                logDebug(message = "<--- Response has no body")
            }

            if (logLevel.mustLogHeaders()) {
                logHeaders(headers = response.headers)
            }

            // contentLength is -1 when the length is unknown. For example, a Content-Encoding of
            // "gzip" and 120 bytes logs "<-- END HTTP (gzipped 120-byte gzip encoded body)".
            response.body?.let { responseBody ->
                val contentLength = responseBody.contentLength()
                val encoding = response.headers["Content-Encoding"]
                val gzippedLengthMessage = encoding?.let {
                    "$it encoded body"
                }

                if ("gzip".equals(encoding, ignoreCase = true)) {
                    val message =
                        "<-- END HTTP (gzipped ${contentLength}-byte ${gzippedLengthMessage ?: "body"})"

                    logDebug(message = message)
                } else {
                    val message =
                        "<-- END HTTP (${contentLength}-byte ${gzippedLengthMessage ?: "body"})"

                    logDebug(message = message)
                }
            } ?: run {
                logDebug(message = "<-- END HTTP no-body")
            }

            return response
        } catch (exception: Exception) {
            // Rethrowing after logging keeps the failure visible to the caller exactly as it was
            // raised.
            logDebug(message = "<-- HTTP FAILED: $exception")
            throw exception
        }
    }

    /**
     * Plain HTTP responses have no handshake, so nothing is logged for them.
     */
    private fun logTlsAndCipherSuiteInfo(response: Response?) {
        response?.handshake?.let { handshake ->
            logDebug(message = "<--- TLS: ${handshake.tlsVersion}, CipherSuite: ${handshake.cipherSuite}")
        }
    }

    private fun logHeadersAsNetworkInterceptor(request: Request) {
        if (logLevel.mustLogHeaders()) {
            request.body?.let { requestBody ->
                requestBody.contentType()?.let { contentType ->
                    logDebug(message = "Content-Type: $contentType")
                }

                  // -1 means the body length is unknown.
                  if (requestBody.contentLength() != -1L) {
                        logDebug(message = "Content-Length: ${requestBody.contentLength()}")
                    }
            }
        }
    }

    private fun logHeaders(headers: Headers) {
        if (logLevel.mustLogHeaders()) {
            // Header names are compared exactly as written, including letter case, with the values
            // of the sensitive ApiHeaderKey entries.
            val sensitiveHeaderStrings = ApiHeaderKey.values()
                .filter { it.isSensitive }
                .map { it.value }
            (0 until headers.size).forEach { itemIndex ->
                val headerName = headers.name(itemIndex)
                logDebug(
                    message = "$headerName: ${
                        if (sensitiveHeaderStrings.contains(headerName)) {
                            SensitiveString(headers.value(itemIndex)).toString()
                        } else {
                            headers.value(itemIndex)
                        }
                    }"
                )
            }
        }
    }

    /**
     * A new Regex is compiled on every call, and the check is applied to request and response
     * bodies alike.
     */
    fun testBodyForSensitiveInfo(body: String): Boolean {
        return Regex("(logfile|password|token|secret|tlv|card|pan|pin|cert|transactionData)", RegexOption.IGNORE_CASE)
            .containsMatchIn(body)
    }

    /**
     * With interceptorTag "Pay", the tag becomes "Pay HttpLoggingInterceptor>". Without a prefix,
     * only TAG is used.
     */
    private fun logInfo(message: String) {
        interceptorTag?.let { prefixTag ->
            Logger.i("$prefixTag $TAG", message)
        } ?: run {
            Logger.i(TAG, message)
        }
    }

    private fun logDebug(message: String) {
        interceptorTag?.let { prefixTag ->
            Logger.d(tag = "$prefixTag $TAG", message = message)
        } ?: run {
            // Unlike logInfo, the debug output without a prefix adds "OnoSDK> " before TAG.
            Logger.d(tag = "OnoSDK> $TAG", message = message)
        }
    }
}
