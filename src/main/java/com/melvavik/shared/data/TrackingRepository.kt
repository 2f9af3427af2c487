/*
 * Sends one tracking event; callers get no result back.
 */
package com.melvavik.shared.data

import com.melvavik.shared.data.api.tracking.TrackingEventRequest

interface TrackingRepository {
    fun trackEvent(request: TrackingEventRequest)
}
