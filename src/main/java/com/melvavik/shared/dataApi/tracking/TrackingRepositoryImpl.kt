/*
 * Posts tracking events fire-and-forget: trackEvent returns at once while a coroutine on the IO
 * dispatcher runs the request.
 */
package com.melvavik.shared.dataApi.tracking

import com.melvavik.shared.data.TrackingRepository
import com.melvavik.shared.data.api.tracking.TrackingEventRequest
import com.melvavik.shared.extensions.fetch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class TrackingRepositoryImpl(private val trackingApiService: TrackingApiService) : TrackingRepository {

    override fun trackEvent(request: TrackingEventRequest) {
        // A fresh Job per call gives each event its own scope; completing it after the request
        // lets that scope finish.
        val completableJob = Job()
        CoroutineScope(completableJob + Dispatchers.IO).launch {
            try {
                trackingApiService.trackEvent(request).fetch()
            } catch (exception: Exception) { /* ignore exceptions */
            }
            completableJob.complete()
        }
    }
}
