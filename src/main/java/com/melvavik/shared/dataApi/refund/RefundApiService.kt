/*
 * Declares the single Retrofit endpoint that refunds a transaction, placing its id in the URL path
 * and sending the authorisation details as the request body.
 */
package com.melvavik.shared.dataApi.refund

import com.melvavik.shared.data.api.refund.RefundAuthRequest
import com.melvavik.shared.data.api.refund.RefundResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface RefundApiService {

    @POST("/api/integration/v1/transactions/refund/{id}")
    fun refundTransaction(
        @Path("id") transactionId : String,
        @Body body: RefundAuthRequest
    ): Call<RefundResponse>

}
