/*
 * Declares the Retrofit endpoint that posts one tracking event; the trailing slash in the path is
 * sent as written.
 */
package com.melvavik.shared.dataApi.tracking

import com.melvavik.shared.data.api.tracking.TrackingEventRequest
import com.melvavik.shared.data.api.tracking.TrackingResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface TrackingApiService {
    @POST("/api/common/v1/tracking/event/")
    fun trackEvent(@Body body: TrackingEventRequest): Call<TrackingResponse>
}
