package com.melvavik.payments.sdk.screens.transaction.utils

/**
 * Holds the two control points of a curve segment
 */
internal class ControlTimedPoints {
    lateinit var c1: TimedPoint

    lateinit var c2: TimedPoint

    /**
     * Replaces both points and returns this, so calls can be chained.
     */
    operator fun set(c1: TimedPoint, c2: TimedPoint): ControlTimedPoints {
        this.c1 = c1
        this.c2 = c2
        return this
    }
}
