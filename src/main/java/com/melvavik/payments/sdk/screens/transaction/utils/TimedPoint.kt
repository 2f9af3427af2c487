/*
 * Stores a touch position with its time, by default the moment of creation, and measures
 * straight-line distance and speed between two such points.
 */
package com.melvavik.payments.sdk.screens.transaction.utils

import kotlin.math.sqrt

/**
 * A point of a signature stroke and the time it was touched, in milliseconds.
 */
internal class TimedPoint(var x: Float = 0f, var y: Float = 0f, var timestamp: Long = System.currentTimeMillis()) {

    fun distanceTo(point: TimedPoint): Float {
        val dx = point.x - x
        val dy = point.y - y
        // From (0,0) to (3,4): sqrt(9 + 16) = 5.
        return sqrt(dx * dx + dy * dy)
    }

    /**
     * Pixels a millisecond from the earlier point to this one; 0 when no time passed.
     */
    fun velocityFrom(start: TimedPoint): Float {
        val time = timestamp - start.timestamp
        // 5 px over 10 ms gives 0.5.
        return if (time <= 0) 0f else start.distanceTo(this) / time
    }
}
