/*
 * Adds authentication, correlation, SDK-instance and device-token headers to each outgoing OkHttp
 * request, choosing the authentication headers by which marker interface the target API interface
 * extends. The credentials sit in mutable fields that other code sets, and each intercept call
 * reads them once into locals. When the required credentials are missing, the request is not sent:
 * a locally built response with an empty body is returned, so callers see an error code rather
 * than an exception. A target interface that extends neither marker makes every intercept throw.
 */
package com.melvavik.ono.android.api.interceptors

import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.api.ApiHeaderKey
import com.melvavik.ono.common.device.DeviceTokenHelper
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.core.models.IntegrationAuthentication
import com.melvavik.ono.common.utils.Messages
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * This class is used to inject custom headers into requests.
 * Any target interface using [HttpInterceptor] must also extend one of either
 * [OnoAuthenticatedApi] or [CoreAuthenticatedApi] to differentiate the header
 * injection at runtime.
 */
internal class HttpInterceptor<S>(
    private val targetInterface: Class<S>
): Interceptor {
    /**
     * Built from the target interface's simple name, so log lines show which API they came from.
     */
    val tag = OnoSDK.loggingTag(targetInterface.simpleName, "HttpInterceptor")
    /**
     * These credentials are read on every intercept call. A null value means it is not set, which
     * blocks requests unless the URL is exempt or another credential applies.
     */
    internal var onoMerchantId: String? = null
    internal var onoMerchantToken: SensitiveString? = null
    internal var coreAuthenticationToken: SensitiveString? = null
    internal var coreIntegrationAuthentication: IntegrationAuthentication? = null
    internal var xCorrelationID: String? = null

    /**
     * *MARKER* interface for target interfaces that get the Ono merchant ID and token headers
     * applied.
     */
    interface OnoAuthenticatedApi

    /**
     * *MARKER* interface for target interfaces that get the core authentication token or the
     * core integration secret and token headers applied.
     */
    interface CoreAuthenticatedApi

    /**
     * Overrides the intercept method on the [okhttp3.Interceptor] interface to resolve which
     * header to inject into the [chain] [Interceptor.Chain] depending on the target interface
     * type passed into the constructor. Each custom header type is spread onto a potentially
     * different path based on the interface target.
     */
    override fun intercept(
        chain: Interceptor.Chain
    ): Response {
        // Kept as a var so it can be replaced by the rebuilt request before proceeding. Until
        // then, the URL and existing-header reads below use the original request.
        var request = chain.request()
        val requestBuilder = request.newBuilder()

        when {
            // This check runs before the core marker check, so an interface that extends both
            // markers gets only the Ono merchant headers.
            OnoAuthenticatedApi::class.java.isAssignableFrom(targetInterface) -> {
                val merchantId = onoMerchantId
                val merchantToken = onoMerchantToken
                // This is a substring match on the full URL string. Any URL containing loginDevice
                // may proceed without merchant credentials, and whichever of the two values is
                // present is still added.
                val isLoginDeviceEndpoint = request.url.toString().contains("loginDevice")

                when {
                    // A missing ID is checked before a missing token, so with both absent the
                    // blocked response carries 306, not 401.
                    merchantId == null && !isLoginDeviceEndpoint -> {
                        Logger.e(tag, "Ono merchant ID is NULL")
                        return blockRequest(
                            request = request,
                            code = 306,
                            message = Messages.Error.COULD_NOT_CONNECT_TO_SERVER.translated()
                        )
                    }
                    merchantToken == null && !isLoginDeviceEndpoint -> {
                        Logger.e(tag, "Ono merchant token is NULL")
                        return blockRequest(
                            request = request,
                            code = 401,
                            message = Messages.Error.COULD_NOT_CONNECT_TO_SERVER.translated()
                        )
                    }
                    else -> {
                        merchantId?.let {
                            requestBuilder
                                .addHeader(ApiHeaderKey.ONO_MERCHANT_ID.value, it)
                        }
                        merchantToken?.let {
                            requestBuilder
                                .addHeader(ApiHeaderKey.ONO_MERCHANT_TOKEN.value, it.value)
                        }
                    }
                }
            }
            CoreAuthenticatedApi::class.java.isAssignableFrom(targetInterface) -> {
                val coreToken = coreAuthenticationToken
                val coreTokens = coreIntegrationAuthentication

                when {
                    // A core auth token takes precedence. The integration secret and token are
                    // sent only when no core token is set.
                    coreToken != null -> {
                        requestBuilder
                            .addHeader(ApiHeaderKey.CORE_AUTH_TOKEN.value, coreToken.value)
                    }
                    coreTokens != null -> {
                        requestBuilder
                            .addHeader(ApiHeaderKey.SDK_INTEGRATION_SECRET.value, coreTokens.secret.value)
                            .addHeader(ApiHeaderKey.SDK_INTEGRATION_TOKEN.value, coreTokens.token.value)
                    }
                    else -> {
                        Logger.e(tag, "Either the core Authentication token is NULL or the core integration token is NULL")
                        return blockRequest(
                            request = request,
                            code = 306,
                            message = Messages.Error.COULD_NOT_CONNECT_TO_SERVER.translated()
                        )
                    }
                }
            }
            else -> {
                // The target interface is fixed at construction, so this throws on every call
                // through the OkHttp chain.
                throw IllegalArgumentException("$targetInterface is not one of expected API interfaces [${CoreAuthenticatedApi::class}, ${OnoAuthenticatedApi::class}]")
            }
        }

        // A correlation header already on the request wins. The stored ID is added only when none
        // is present, so the header is never duplicated.
        xCorrelationID?.let { corrId ->
            val existingCorrelationIds = request.headers(ApiHeaderKey.X_CORRELATION_ID.value)
            if (existingCorrelationIds.isEmpty()) {
                requestBuilder.addHeader(ApiHeaderKey.X_CORRELATION_ID.value, corrId)
            }
        }
        requestBuilder
            .addHeader(ApiHeaderKey.ONO_SDK_INSTANCE_ID.value, OnoSDK.currentInstanceID)

        // Returns a header name/value pair for some URLs and null for others. The pair is added
        // only when one is returned.
        val isDeviceTokenEndpoint = DeviceTokenHelper.deviceTokenHeader(request.url.toString())
        isDeviceTokenEndpoint?.let { pair ->
            requestBuilder.addHeader(pair.first, pair.second)
        }

        request = requestBuilder.build()

        return chain.proceed(request)
    }

    /**
     * Builds a response locally without calling chain.proceed, so nothing reaches the network. It
     * echoes the request headers with an empty body, for example code 306 with the translated
     * connection-error message.
     */
    private fun blockRequest(request: Request, code: Int, message: String): Response {
        return Response.Builder()
            .code(code)
            .headers(request.headers)
            .protocol(Protocol.HTTP_2)
            .message(message)
            .body("".toResponseBody())
            .request(request)
            .build()
    }
}
