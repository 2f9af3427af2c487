/*
 * Declares the Retrofit endpoints for receipts and transaction lookups. They cover sending a
 * receipt for a transaction, finding integrator transactions by receipt number, and fetching a
 * receipt as structured info or as HTML. The leading slash makes Retrofit resolve each path from
 * the host root.
 */
package com.melvavik.shared.dataApi.transaction

import com.melvavik.shared.data.api.receipt.SendReceiptRequest
import com.melvavik.shared.data.api.transaction.CoreTransactionLookupResult
import com.melvavik.shared.data.api.transaction.HtmlReceiptResponse
import com.melvavik.shared.data.api.transaction.SendReceiptResponse
import com.melvavik.shared.data.api.transaction.TransactionsResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface TransactionApiService {

    @POST("/api/client/v1/transactions/{id}/sendReceipt")
    fun sendReceipt(
        @Body request : SendReceiptRequest,
        @Path("id") transactionId : String
    ): Call<SendReceiptResponse>

    @GET("/api/integration/v1/transactions/by/receiptNumber/{id}")
    fun lookupIntegratorTransactions(@Path("id") receiptNumber : String): Call<TransactionsResponse>

    @GET("/api/client/v2/transactions/{uuid}/receiptInfo")
    fun fetchReceipt(@Path("uuid") uuid: String): Call<CoreTransactionLookupResult>

    /**
     * The printable=true query is fixed in the path, so every call requests it.
     */
    @GET("/api/common/v1/receipts/{uuid}/?printable=true")
    fun fetchReceiptHtml(@Path("uuid") uuid: String): Call<HtmlReceiptResponse>

}
