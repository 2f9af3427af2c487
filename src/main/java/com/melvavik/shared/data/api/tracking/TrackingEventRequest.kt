/*
 * Named, categorised tracking event whose metadata map keeps insertion order by default.
 */
package com.melvavik.shared.data.api.tracking

data class TrackingEventRequest(
    val name: String,
    val category: String,
    val meta: MutableMap<String, Any> = LinkedHashMap()
)
