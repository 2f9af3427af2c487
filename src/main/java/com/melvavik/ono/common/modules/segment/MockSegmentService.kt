/*
 * Stands in for ISegmentService by keeping only the most recent event name and data, readable back
 * through two getters.
 */
package com.melvavik.ono.common.modules.segment

class MockSegmentService : ISegmentService {
    private var _lastEventNameTracked: String? = null
    private var _lastDataTracked: Map<String, String>? = null


    /**
     * Each call overwrites both fields, so earlier events are not kept. Both getters return null
     * before the first call.
     */
    override fun trackEvent(eventName: String, data: Map<String, String>) {
        _lastDataTracked = data
        _lastEventNameTracked = eventName
    }

    fun getLastEventNameTracked() = _lastEventNameTracked
    fun getLastDataTracked() = _lastDataTracked

}
