/*
 * Declares Retrofit calls for the ono endpoints under /v2, covering device login, terminal update
 * info, RKI and the charge lifecycle. A charge can be addressed either by its switch transaction
 * id or by its client transaction id, and lookup, reject and void exist in both forms. The
 * interface extends HttpInterceptor.OnoAuthenticatedApi. Most calls carry the caller's correlation
 * id in X-Correlation-ID, which Retrofit leaves out when it is null.
 */
package com.melvavik.ono.android.api

import com.melvavik.ono.android.api.interceptors.HttpInterceptor
import com.melvavik.ono.android.api.responses.ApiOnoDeviceLoginResponseDTO
import com.melvavik.ono.android.api.responses.ApiResponseDTO
import com.melvavik.ono.android.api.responses.ApiTransactionResponseDTO
import com.melvavik.ono.android.api.responses.TerminalUpdatesResponse
import com.melvavik.ono.common.api.bodies.OnoChargeTransactionBody
import com.melvavik.ono.common.api.bodies.OnoFinalizationBody
import com.melvavik.ono.common.api.bodies.OnoLoginBody
import com.melvavik.ono.common.api.bodies.OnoRejectByClientIdBody
import com.melvavik.ono.common.api.bodies.OnoSignatureBody
import com.melvavik.ono.common.api.bodies.TerminalUpdatesBody
import com.melvavik.ono.common.models.SensitiveMap
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

@JvmSuppressWildcards
@Suppress("ClassName")
internal interface OnoApiInterface : HttpInterceptor.OnoAuthenticatedApi {

    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/v2/auth/loginDevice")
    fun deviceLogin(
            @Body body: OnoLoginBody?
    ): Call<ApiOnoDeviceLoginResponseDTO>

    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/v2/terminals/fetchUpdateInfo")
    fun fetchUpdateInfo(@Body terminal: TerminalUpdatesBody?): Call<TerminalUpdatesResponse>

    /**
     * receiptData is added without further encoding, so true yields ?receiptData=true. The BIN
     * header is dropped when left at its null default.
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/v2/charges")
    fun postChargeTransaction(
        @Header("X-Correlation-ID") correlationId: String?,
        @Body chargeTransactionBody: OnoChargeTransactionBody?,
        @Header("BIN") bin: String? = null,
        @Query("receiptData", encoded = true) includeReceiptInfo: Boolean
    ): Call<ApiTransactionResponseDTO>

    /**
     * Refunds take the same body type and parameters as charges and return the same transaction
     * response.
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/v2/refunds")
    fun postRefundTransaction(
        @Header("X-Correlation-ID") correlationId: String?,
        @Body chargeTransactionBody: OnoChargeTransactionBody?,
        @Header("BIN") bin: String? = null,
        @Query("receiptData", encoded = true) includeReceiptInfo: Boolean
    ): Call<ApiTransactionResponseDTO>

    /**
     * Request and response are both SensitiveMap, so both pass through the SensitiveMap adapters
     * registered in ApiBodyBuilder. A null manufacturer makes Retrofit throw.
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/v2/terminals/{manufacturer}/rki")
    fun postRkiRequest(
            @Path("manufacturer") manufacturer: String?,
            @Body rkiData: SensitiveMap?): Call<SensitiveMap>

    /**
     * Fetches a charge by its switch transaction id, with the same receiptData rule as charges.
     */
    @GET("/v2/charges/{switchTransactionId}")
    @Headers("Content-Type: application/json; charset=utf-8")
    fun getLastTransactionResponse(
        @Header("X-Correlation-ID") correlationId: String?,
        @Path("switchTransactionId") switchTransactionId: String?,
        @Query("receiptData", encoded = true) includeReceiptInfo: Boolean
    ): Call<ApiTransactionResponseDTO>

    /**
     * The same lookup, keyed by the client transaction id instead.
     */
    @GET("/v2/charges/by/clientTransactionId/{clientTransactionId}")
    @Headers("Content-Type: application/json; charset=utf-8")
    fun getLastTransactionResponseByClientTransactionId(
        @Header("X-Correlation-ID") correlationId: String?,
        @Path("clientTransactionId") clientTransactionId: String?,
        @Query("receiptData", encoded = true) includeReceiptInfo: Boolean
    ): Call<ApiTransactionResponseDTO>

    /**
     * The path name is transactionId, but the value is the switch transaction id. Confirm, reject
     * and void all send an OnoFinalizationBody.
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/v2/charges/{transactionId}/confirm")
    fun confirmTransaction(
        @Header("X-Correlation-ID") correlationId: String?,
        @Path("transactionId") switchTransactionId: String?,
        @Body confirmationBody: OnoFinalizationBody?
    ): Call<ApiResponseDTO>

    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/v2/charges/{transactionId}/reject")
    fun rejectTransaction(
        @Header("X-Correlation-ID") correlationId: String?,
        @Path("transactionId") switchTransactionId: String?,
        @Body rejectionBody: OnoFinalizationBody?
    ): Call<ApiResponseDTO>

    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/v2/charges/{transactionId}/void")
    fun voidTransaction(
        @Header("X-Correlation-ID") correlationId: String?,
        @Path("transactionId") switchTransactionId: String?,
        @Body rejectionBody: OnoFinalizationBody?
    ): Call<ApiResponseDTO>

    /**
     * The client-id forms of reject and void take OnoRejectByClientIdBody rather than
     * OnoFinalizationBody.
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/v2/charges/by/clientTransactionId/{clientTransactionId}/reject")
    fun rejectTransactionWithClientId(
        @Header("X-Correlation-ID") correlationId: String?,
        @Path("clientTransactionId") clientTransactionId: String?,
        @Body rejectWithClientIdBody: OnoRejectByClientIdBody?
    ): Call<ApiResponseDTO>

    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/v2/charges/by/clientTransactionId/{clientTransactionId}/void")
    fun voidTransactionWithClientId(
        @Header("X-Correlation-ID") correlationId: String?,
        @Path("clientTransactionId") clientTransactionId: String?,
        @Body rejectWithClientIdBody: OnoRejectByClientIdBody?
    ): Call<ApiResponseDTO>

    /**
     * Sends the signature for the charge named by its switch transaction id.
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/v2/charges/{transactionId}/signature")
    fun chargeSignature(
        @Header("X-Correlation-ID") correlationId: String?,
        @Path("transactionId") switchTransactionId: String?,
        @Body onoSignatureBody: OnoSignatureBody?
    ): Call<ApiResponseDTO>
}
