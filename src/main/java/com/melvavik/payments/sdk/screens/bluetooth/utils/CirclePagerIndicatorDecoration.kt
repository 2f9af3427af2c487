/*
 * Draws a row of dots under a RecyclerView's items and marks the dot for the current item or page.
 * getItemOffsets reserves a strip of mIndicatorHeight under every child, and onDrawOver centres
 * the dot row in that strip. It draws the inactive dots first, then the highlight on top. Both
 * drawing helpers share one Paint and set its color just before they draw. On tablets each dot
 * stands for a page of pageCount items rather than for one item.
 */
package com.melvavik.payments.sdk.screens.bluetooth.utils

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvavik.payments.sdk.R

/**
 * This is indicator for the item decoration to provide a sense of scrolling direction.
 */
class CirclePagerIndicatorDecoration(val pageCount: Int) : RecyclerView.ItemDecoration() {

    /**
     * Sizes are converted from dp to pixels with the system density: at density 2 that is a 64 px
     * strip, 48 px dots and 8 px padding.
     */
    private val mIndicatorHeight = (DP * 32).toInt()
    private val mIndicatorStrokeWidth = DP * 2
    private val mIndicatorItemLength = DP * 24
    private val mIndicatorItemPadding = DP * 4

    private val mInterpolator: Interpolator = AccelerateDecelerateInterpolator()
    private val mPaint = Paint()

    init {
        mPaint.apply {
            strokeCap = Paint.Cap.ROUND
            strokeWidth = mIndicatorStrokeWidth
            style = Paint.Style.FILL
            isAntiAlias = true
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val isTablet = parent.context?.resources?.getBoolean(R.bool.isTablet) ?: false
        val itemCount: Int = parent.adapter?.let {
            if (isTablet) {
                (Math.rint(it.itemCount.toDouble() / pageCount)).toInt()
            } else {
                it.itemCount
            }
        } ?: 0

        if (itemCount > 0) {
            val totalLength = mIndicatorItemLength * itemCount
            // n dots have n−1 gaps between them.
            val paddingBetweenItems = Math.max(0, itemCount - 1) * mIndicatorItemPadding

            val indicatorTotalWidth = totalLength + paddingBetweenItems
            // At density 2 with 3 dots the row is 3×48 + 2×8 = 160 px wide, so on a 1080 px list
            // it starts at 460.
            val indicatorStartX = (parent.width - indicatorTotalWidth) / 2F

            // Vertical centre of the strip that getItemOffsets reserves.
            val indicatorPosY = parent.height - mIndicatorHeight / 2F

            drawInactiveIndicators(c, indicatorStartX, indicatorPosY, itemCount,
                    ContextCompat.getColor(parent.context, R.color.color_inactive))

            // Any layout manager that is not a LinearLayoutManager makes this cast throw
            // ClassCastException.
            val layoutManager = parent.layoutManager as LinearLayoutManager?
            val activePosition = layoutManager?.findLastVisibleItemPosition() ?: -1

            // Nothing visible, or no layout manager, so only the inactive dots stay drawn.
            if (activePosition == RecyclerView.NO_POSITION) {
                return
            }

            val activeChild = layoutManager?.findViewByPosition(activePosition)

            activeChild?.let {
                val left = it.left
                val width = it.width

                // The share of the child scrolled off the left edge: left −120 with width 480
                // gives 0.25 before interpolation.
                val progress = mInterpolator.getInterpolation(left * -1 / width.toFloat())

                // On tablets the highlight marks the page holding the card, kept within the dot row.
                val highlightPosition = if (isTablet) {
                    // Position 7 with pageCount 3 maps to page 2. The min covers rounding that
                    // left fewer dots: 5 items with pageCount 2 give 2 dots, and position 4 maps
                    // to page 2, which is clamped to 1.
                    Math.min(activePosition / pageCount, itemCount - 1)
                } else {
                    activePosition
                }
                drawHighlights(c, indicatorStartX, indicatorPosY, highlightPosition, progress,
                        ContextCompat.getColor(parent.context, R.color.color_highlight))
            }
        }
    }

    private fun drawInactiveIndicators(c: Canvas, indicatorStartX: Float, indicatorPosY: Float,
                                       itemCount: Int, inactiveColor: Int) {
        mPaint.color = inactiveColor

        var start = indicatorStartX
        val itemWidth = mIndicatorItemLength + mIndicatorItemPadding
        for (i in 0 until itemCount) {
            // Each dot is centred mIndicatorItemLength past its slot start, with a radius of one
            // sixth of the slot: 56/6 ≈ 9.3 px at density 2.
            c.drawCircle(mIndicatorItemLength + start, indicatorPosY, itemWidth / 6, mPaint)
            start += itemWidth
        }
    }

    private fun drawHighlights(c: Canvas, indicatorStartX: Float, indicatorPosY: Float,
                               highlightPosition: Int, progress: Float, activeColor: Int) {

        mPaint.color = activeColor
        val itemWidth = mIndicatorItemLength + mIndicatorItemPadding
        if (progress == 0F) {
            // Uses the same slot stepping as the inactive row, so the highlight covers the dot at
            // highlightPosition.
            val highlightStart = indicatorStartX + itemWidth * highlightPosition
            c.drawCircle(mIndicatorItemLength + highlightStart,
                    indicatorPosY, itemWidth / 6F, mPaint)
        } else {
            val highlightStart = indicatorStartX + itemWidth * highlightPosition
            c.drawCircle(mIndicatorItemLength + highlightStart, indicatorPosY,
                    itemWidth / 6F, mPaint)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        // This gives every child a bottom inset, so the dots are drawn below the content and not
        // over it.
        outRect.bottom = mIndicatorHeight
    }

    companion object {
        /**
         * Read once from the system resources when the class is first used.
         */
        private val DP = Resources.getSystem().displayMetrics.density
    }
}
