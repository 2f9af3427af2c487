/*
 * Sends one named tracking event with its data as string pairs.
 */
package com.melvavik.ono.common.modules.segment

interface ISegmentService {
    fun trackEvent(eventName: String, data: Map<String, String>)
}
