/*
 * Declares Retrofit calls for the core backend, covering business features, token fetch, device
 * linking, transaction outcome reports, RKI success, analytics and log upload. Each method returns
 * an unexecuted Call, and bodies go through the Gson converter that BaseApiFactory installs. The
 * interface extends HttpInterceptor.CoreAuthenticatedApi, and its class is the one BaseApiFactory
 * hands to HttpInterceptor.
 */
package com.melvavik.ono.android.api

import com.google.gson.JsonElement
import com.melvavik.ono.android.api.interceptors.HttpInterceptor
import com.melvavik.ono.android.api.responses.ApiBusinessFeaturesDTO
import com.melvavik.ono.android.api.responses.ApiOnoAuthenticationResponseDTO
import com.melvavik.ono.android.api.responses.ApiResponseDTO
import com.melvavik.ono.common.api.bodies.TrackingEventBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

internal interface CoreApiInterface : HttpInterceptor.CoreAuthenticatedApi {

    /**
     * Retrofit drops a query parameter whose value is null, so only an explicit null removes the
     * prefix. Kotlin fills in the PaymentSDK default at the call site, which gives
     * ?prefix=PaymentSDK.
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @GET("/api/client/v2/features/")
    fun fetchBusinessFeatures(@Query("prefix") featureTypePrefix: String? = "PaymentSDK"): Call<ApiBusinessFeaturesDTO>

    /**
     * The map is written as a JSON object, so an empty map sends {}.
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/api/client/v2/ono/transactionToken")
    fun fetchOnoAuthenticationToken(
            @Body emptyMap: Map<String, String>
    ): Call<ApiOnoAuthenticationResponseDTO>

    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/api/client/v2/readers/connectedToReader/")
    fun linkThisDeviceWithTerminal(
            @Body emptyMap: Map<String, String>?
    ): Call<ApiResponseDTO>

    /**
     * The Gson used here is built without serializeNulls, so entries whose value is null are left
     * out of the JSON object.
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/api/client/v2/hardwareDevices/")
    fun linkThisDeviceWithBusiness(
            @Body emptyMap: Map<String, String?>?
    ): Call<ApiResponseDTO>

    /**
     * Failure and approval reports come in integration and client forms with identical parameters.
     * A null correlation id leaves out the header, while a null transactionUUID makes Retrofit
     * throw, since path values must not be null.
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/api/integration/v1/transactions/{transactionUUID}/failure")
    fun postTransactionFailureIntegrationApi(
            @Header("X-Correlation-ID") correlationId: String?,
            @Path("transactionUUID") transactionUUID: String?,
            @Body debugInfo: JsonElement?
    ): Call<ApiResponseDTO>

    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/api/client/v2/transactions/{transactionUUID}/failure")
    fun postTransactionFailureClientApi(
            @Header("X-Correlation-ID") correlationId: String?,
            @Path("transactionUUID") transactionUUID: String?,
            @Body debugInfo: JsonElement?
    ): Call<ApiResponseDTO>

    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/api/integration/v1/transactions/{transactionUUID}/approved")
    fun postTransactionApprovedIntegrationApi(
            @Header("X-Correlation-ID") correlationId: String?,
            @Path("transactionUUID") transactionUUID: String?,
            @Body debugInfo: JsonElement?
    ): Call<ApiResponseDTO>

    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/api/client/v2/transactions/{transactionUUID}/approved")
    fun postTransactionApprovedClientApi(
            @Header("X-Correlation-ID") correlationId: String?,
            @Path("transactionUUID") transactionUUID: String?,
            @Body debugInfo: JsonElement?
    ): Call<ApiResponseDTO>

    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/api/client/v2/terminal/rkiSuccess")
    fun rkiSuccess(
            @Body body: Map<String, String>?
    ): Call<ApiResponseDTO>

    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/api/common/v2/tracking/event/")
    fun submitAnalyticsEvent(
            @Body body: TrackingEventBody?
    ): Call<ApiResponseDTO>

    /**
     * The part name embeds a filename in the Content-Disposition header, giving
     * name="compressedLog"; filename="logfile.snappy". Retrofit skips null query values and a null
     * part. append defaults to false only for Kotlin callers, who then send append=false.
     */
    @Multipart
    @POST("/api/client/v2/logs/")
    fun uploadLogFile(
            @Header("X-Correlation-ID") correlationId: String?,
            @Query("sourceUUID") sourceUUID: String?,
            @Query("logType") logType: String?,
            @Query("deviceIdentifier") deviceIdentifier: String?,
            @Query("isStructured") isStructured: String?,
            @Query("canFetchDetailed") canFetchDetailed: String?,
            @Query("startDate") startDate: String?,
            @Query("endDate") endDate: String?,
            @Query("append") append: Boolean? = false,
            @Query("metadata") jsonMetadata: String?,
            @Part("compressedLog\"; filename=\"logfile.snappy") snappyCompressedLogFile: RequestBody?
    ): Call<ApiResponseDTO>
}
