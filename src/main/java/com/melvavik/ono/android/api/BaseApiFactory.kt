/*
 * Builds one OkHttp client per factory and creates Retrofit implementations of the interface class
 * over it. Every API returned by createApi shares that client and its single HttpInterceptor. The
 * core token, integration authentication, ono merchant token, merchant id and correlation id set
 * here therefore apply to every later request of all those APIs until changed or cleared. The
 * interceptor is constructed with the interface class itself.
 */
package com.melvavik.ono.android.api

import android.util.Log
import com.melvavik.ono.android.api.interceptors.HttpInterceptor
import com.melvavik.ono.android.api.interceptors.HttpLoggingInterceptor
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.core.models.IntegrationAuthentication
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Creates Retrofit APIs of type [I] over a shared, intercepted HTTP client
 *
 */
internal class BaseApiFactory<I>(
        val clazz: Class<I>,
        interceptorTag: String,
        additionalCertificates: List<ByteArray>? = null
) {

    private val interceptor = HttpInterceptor(clazz)
    /**
     * HttpInterceptor is added before the logging interceptor, and OkHttp runs application
     * interceptors in the order added, so logging sees requests as HttpInterceptor hands them on.
     * Connect, write and read at 20 seconds each add up to 60, inside the 65-second limit for the
     * whole call.
     */
    private val httpClient = OnoOkHttpClientFactory.okHttpClientBuilder()
        .addInterceptor(interceptor)
        .callTimeout(65, TimeUnit.SECONDS) // Call timeout is larger than any single read, write or connect timeout
        .readTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .connectTimeout(20, TimeUnit.SECONDS)
        .addInterceptor(HttpLoggingInterceptor().also {
            it.interceptorTag = interceptorTag
        }).also {
            // addX509Certificates is an extension declared in OnoOkHttpClientFactory, which with()
            // brings into scope; a null list skips this step.
            if (additionalCertificates != null) with(OnoOkHttpClientFactory) { it.addX509Certificates(additionalCertificates) }
        }.build()

    /**
     * Each call builds a new Retrofit instance whose Gson is made with revealSensitiveContent set
     * to true, so the sensitive serializers write request bodies with that flag.
     */
    private fun makeAdapter(client: OkHttpClient, baseURL: String): I = Retrofit.Builder().also {
            it.client(client)
                    .baseUrl(baseURL)
                    .addConverterFactory(GsonConverterFactory.create(ApiBodyBuilder.gson(true)))
        }.build().create(clazz)

    fun createApi(baseURL: String): I {
        return makeAdapter(httpClient, baseURL)
    }

    // Interceptor passthrough for core endpoints
    fun setCoreAuthentication(authenticationToken: SensitiveString?, integrationAuthentication: IntegrationAuthentication?) {
        // Both values are replaced together, so passing null for either one clears it.
        interceptor.coreAuthenticationToken = authenticationToken
        interceptor.coreIntegrationAuthentication = integrationAuthentication
    }

    fun clearCoreAuthentication() {
        interceptor.coreAuthenticationToken = null
        interceptor.coreIntegrationAuthentication = null
    }

    // Interceptor passthrough for ono endpoints
    var onoAuthentication: SensitiveString?
        get() {
            return interceptor.onoMerchantToken
        }
        set(onoMerchantToken) {
            interceptor.onoMerchantToken = onoMerchantToken
        }

    var correlationID: String?
        get() = interceptor.xCorrelationID
        set(clientTransactionId) {
            interceptor.xCorrelationID = clientTransactionId
        }

    // Interceptor passthrough for ono endpoints
    var onoMerchantId: String?
        get() {
            return interceptor.onoMerchantId
        }
        set(onoMerchantId) {
            interceptor.onoMerchantId = onoMerchantId
        }

    val coreAuthenticationToken: SensitiveString?
        get() {
            return interceptor.coreAuthenticationToken
        }

    val coreIntegrationAuthentication: IntegrationAuthentication?
        get() {
            return interceptor.coreIntegrationAuthentication
        }

    /**
     * Clears both the merchant id and the merchant token, whereas clearOnoAuthToken alone keeps
     * the id.
     */
    fun clearOnoMerchant() {
        interceptor.onoMerchantId = null
        this.clearOnoAuthToken()
    }

    fun clearOnoAuthToken() {
        interceptor.onoMerchantToken = null
    }

    companion object {

        const val TAG = "OnoSDK> BaseApiFactory>"

        /**
         * Sends each message to both the Android log and the SDK Logger.
         */
        private fun log(tag: String, message: String) {
            Log.d(tag, message)
            Logger.d(tag, message)
        }
    }
}
