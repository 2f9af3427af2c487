/*
 * Keeps the ink in an offscreen bitmap, made at the view's size when the first stroke needs it;
 * onDraw only copies that bitmap. Touch points pass through a window of four: each point after the
 * third yields one cubic curve between the middle two. That curve is drawn as short segments whose
 * width slides from the last curve's width to one set by the smoothed speed. Lifting adds a dot
 * and marks the pad signed.
 */
package com.melvavik.payments.sdk.screens.transaction.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.melvavik.payments.sdk.screens.transaction.utils.Bezier
import com.melvavik.payments.sdk.screens.transaction.utils.ControlTimedPoints
import com.melvavik.payments.sdk.screens.transaction.utils.TimedPoint
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/**
 * The pad the cardholder signs on with a finger. Strokes are drawn as Bezier curves through the
 * touched points, thinner where the finger moves faster. [signatureBitmap] is the signature on
 * white, or null while nothing is signed.
 */
class SignatureView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    constructor(context: Context) : this(context, null)

    interface OnSignedListener {
        fun onStartSigning()
        fun onSigned()
        fun onClear()
    }

    private val density = resources.displayMetrics.density
    private val minWidth = 2f * density
    private val maxWidth = 5f * density
    private val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        color = Color.BLACK
    }
    private val points = mutableListOf<TimedPoint>()
    private var lastVelocity = 0f
    /**
     * Starts halfway, 3.5 dp, and only clear restores it; a new stroke keeps the last one's width.
     */
    private var lastWidth = (minWidth + maxWidth) / 2
    private var strokes: Bitmap? = null
    private var strokesCanvas: Canvas? = null
    private var listener: OnSignedListener? = null

    /**
     * Only ACTION_UP makes it false and only clear makes it true, so a stroke still in progress
     * leaves it true.
     */
    var isEmpty = true
        private set

    val signatureBitmap: Bitmap?
        get() {
            val drawn = strokes ?: return null
            if (isEmpty) return null
            // The ink bitmap is transparent where nothing was drawn, so it is copied onto white;
            // every read makes a new bitmap.
            return Bitmap.createBitmap(drawn.width, drawn.height, Bitmap.Config.ARGB_8888).also {
                Canvas(it).apply {
                    drawColor(Color.WHITE)
                    drawBitmap(drawn, 0f, 0f, null)
                }
            }
        }

    fun setOnSignedListener(listener: OnSignedListener?) {
        this.listener = listener
    }

    fun clear() {
        points.clear()
        lastVelocity = 0f
        lastWidth = (minWidth + maxWidth) / 2
        strokes = null
        strokesCanvas = null
        // onClear fires only if something was signed, so clearing an empty pad notifies no one.
        if (!isEmpty) {
            isEmpty = true
            listener?.onClear()
        }
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                points.clear()
                lastVelocity = 0f
                addPoint(TimedPoint(event.x, event.y))
                listener?.onStartSigning()
            }
            MotionEvent.ACTION_MOVE -> addPoint(TimedPoint(event.x, event.y))
            MotionEvent.ACTION_UP -> {
                addPoint(TimedPoint(event.x, event.y))
                // A tap draws no curve, since DOWN and UP leave only three points in the window,
                // so the dot is all that shows.
                dot(event.x, event.y)
                if (isEmpty) {
                    isEmpty = false
                }
                listener?.onSigned()
            }
            else -> return false
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        strokes?.let { canvas.drawBitmap(it, 0f, 0f, null) }
    }

    private fun addPoint(point: TimedPoint) {
        points.add(point)
        if (points.size < 4) {
            // The first point is doubled so curves start sooner: DOWN gives 2, the first MOVE 3,
            // and the second MOVE draws a curve from the DOWN point to the first MOVE point.
            if (points.size == 1) points.add(TimedPoint(point.x, point.y, point.timestamp))
            return
        }
        val start = controlPoints(points[0], points[1], points[2]).c2
        val end = controlPoints(points[1], points[2], points[3]).c1
        val curve = Bezier().set(points[1], start, end, points[2])
        // 90% this curve's speed and 10% the last: 2 px/ms after 0 gives 1.8.
        val velocity = VELOCITY_WEIGHT * curve.endPoint.velocityFrom(curve.startPoint) + (1 - VELOCITY_WEIGHT) * lastVelocity
        // Faster is thinner: at density 1 and speed 1.8, 5 / 2.8 ≈ 1.79 px is raised to the 2 px
        // floor; speed 0 gives the full 5.
        val width = max(maxWidth / (velocity + 1), minWidth)
        drawCurve(curve, lastWidth, width)
        lastVelocity = velocity
        lastWidth = width
        points.removeAt(0)
    }

    /** The control points around p2 that make a smooth curve through p1, p2 and p3. */
    private fun controlPoints(p1: TimedPoint, p2: TimedPoint, p3: TimedPoint): ControlTimedPoints {
        val m1x = (p1.x + p2.x) / 2
        val m1y = (p1.y + p2.y) / 2
        val m2x = (p2.x + p3.x) / 2
        val m2y = (p2.y + p3.y) / 2
        val l1 = p1.distanceTo(p2)
        val l2 = p2.distanceTo(p3)
        // k is the second segment's share of the path: equal segments give 0.5, and three equal
        // points give 0 rather than a division by zero.
        val k = if (l1 + l2 == 0f) 0f else l2 / (l1 + l2)
        // The shift moves both midpoints so the point at ratio k between them lands on p2. For
        // (0,0), (2,0), (4,0) the shift is 0 and the result is (1,0) and (3,0).
        val tx = p2.x - (m2x + (m1x - m2x) * k)
        val ty = p2.y - (m2y + (m1y - m2y) * k)
        return ControlTimedPoints().set(TimedPoint(m1x + tx, m1y + ty), TimedPoint(m2x + tx, m2y + ty))
    }

    private fun drawCurve(curve: Bezier, startWidth: Float, endWidth: Float) {
        // Without a size there is no canvas and the curve is skipped, though addPoint still slides
        // its window and updates width and speed.
        val canvas = canvas() ?: return
        // One segment per unit of ceil(curve.length()), at least 1: a length of 7.2 gives 8.
        val steps = max(1, ceil(curve.length()).toInt())
        var px = curve.startPoint.x
        var py = curve.startPoint.y
        for (i in 1..steps) {
            val t = i.toFloat() / steps
            val u = 1 - t
            val x = u * u * u * curve.startPoint.x + 3 * u * u * t * curve.control1.x + 3 * u * t * t * curve.control2.x + t * t * t * curve.endPoint.x
            val y = u * u * u * curve.startPoint.y + 3 * u * u * t * curve.control1.y + 3 * u * t * t * curve.control2.y + t * t * t * curve.endPoint.y
            paint.strokeWidth = startWidth + t * (endWidth - startWidth)
            canvas.drawLine(px, py, x, y, paint)
            px = x
            py = y
        }
    }

    private fun dot(x: Float, y: Float) {
        val canvas = canvas() ?: return
        paint.strokeWidth = min(lastWidth, maxWidth)
        canvas.drawPoint(x, y, paint)
    }

    private fun canvas(): Canvas? {
        // createBitmap rejects a zero width or height, so the bitmap waits until layout has sized
        // the view.
        if (strokesCanvas == null && width > 0 && height > 0) {
            strokes = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            strokesCanvas = Canvas(strokes!!)
        }
        return strokesCanvas
    }

    private companion object {
        const val VELOCITY_WEIGHT = 0.9f
    }
}
