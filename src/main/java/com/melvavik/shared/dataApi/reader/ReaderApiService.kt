/*
 * Declares the Retrofit endpoints for reader allocation: a POST asks the server to auto-allocate a
 * reader described by the request body, and a GET lists the readers already allocated.
 */
package com.melvavik.shared.dataApi.reader

import com.melvavik.shared.data.api.reader.AllocateReaderRequest
import com.melvavik.shared.data.api.reader.AllocatedReadersResponse
import com.melvavik.shared.data.api.reader.ReaderAllocatedResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface ReaderApiService {

    @POST("/api/client/v1/readers/autoAllocate")
    fun autoAllocate(@Body request : AllocateReaderRequest): Call<ReaderAllocatedResponse>

    @GET("/api/client/v1/readers/allocated/")
    fun fetchAllocatedReaders(): Call<AllocatedReadersResponse>
}
