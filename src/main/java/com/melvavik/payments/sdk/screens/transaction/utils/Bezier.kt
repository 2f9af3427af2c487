/*
 * Holds four timed points as a cubic Bezier curve and estimates its length. The set operator fills
 * all four points and returns the same object, so calls can be chained. It must run before length,
 * which reads every point and throws on any property that has not been set.
 */
package com.melvavik.payments.sdk.screens.transaction.utils

import kotlin.math.sqrt

/**
 * Define a curve
 */
internal class Bezier {
    lateinit var startPoint: TimedPoint
    lateinit var control1: TimedPoint
    lateinit var control2: TimedPoint
    lateinit var endPoint: TimedPoint

    operator fun set(
        startPoint: TimedPoint,
        control1: TimedPoint,
        control2: TimedPoint,
        endPoint: TimedPoint,
    ): Bezier {
        this.startPoint = startPoint
        this.control1 = control1
        this.control2 = control2
        this.endPoint = endPoint
        return this
    }

    fun length(): Float {
        var length = 0.0f
        var px = 0.0
        var py = 0.0
        // Samples t at 0, 0.1, up to 1.0 (DC + 1 = 11 points) and adds the 10 straight chords
        // between them. Because chords cut across curves, the result can fall short of the true
        // arc length.
        for (i in 0..DC) {
            val t = i.toFloat() / DC
            val x = point(t, startPoint.x, control1.x, control2.x, endPoint.x)
            val y = point(t, startPoint.y, control1.y, control2.y, endPoint.y)
            if (i > 0) {
                val xDiff = x - px
                val yDiff = y - py
                length += sqrt(xDiff * xDiff + yDiff * yDiff).toFloat()
            }
            px = x
            py = y
        }
        return length
    }

    private fun point(t: Float, start: Float, c1: Float, c2: Float, end: Float): Double {
        return start * (1.0 - t) * (1.0 - t) * (1.0 - t) +
            3.0 * c1 * (1.0 - t) * (1.0 - t) * t +
            3.0 * c2 * (1.0 - t) * t * t +
            end * t * t * t
    }

    companion object {
        private const val DC = 10
    }
}
