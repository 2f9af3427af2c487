/*
 * Both scroll callbacks funnel into maybeNotifySnapPositionChange. It asks the SnapHelper for the
 * snapped view and calls the listener only when that view's position differs from the last one
 * recorded.
 */
package com.melvavik.payments.sdk.common.listeners

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

/**
 * Tells the listener when the snapped item of a RecyclerView changes, on every scroll or only when
 * the scrolling comes to rest.
 */
class SnapOnScrollListener(
    private val snapHelper: SnapHelper,
    var behavior: Behavior = Behavior.NOTIFY_ON_SCROLL,
    var onSnapPositionChangeListener: OnSnapPositionChangeListener? = null
) : RecyclerView.OnScrollListener() {

    enum class Behavior {
        NOTIFY_ON_SCROLL,
        NOTIFY_ON_SCROLL_STATE_IDLE
    }

    /**
     * Starts at NO_POSITION, so the first snapped view found is reported.
     */
    private var snapPosition = RecyclerView.NO_POSITION

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (behavior == Behavior.NOTIFY_ON_SCROLL) maybeNotifySnapPositionChange(recyclerView)
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (behavior == Behavior.NOTIFY_ON_SCROLL_STATE_IDLE && newState == RecyclerView.SCROLL_STATE_IDLE) {
            maybeNotifySnapPositionChange(recyclerView)
        }
    }

    private fun maybeNotifySnapPositionChange(recyclerView: RecyclerView) {
        // With no layout manager or no snap view, the recorded position is kept and nothing fires.
        val layoutManager = recyclerView.layoutManager ?: return
        val snapView = snapHelper.findSnapView(layoutManager) ?: return
        val position = layoutManager.getPosition(snapView)
        if (position != snapPosition) {
            // Recorded even with no listener set, so a listener attached later hears only
            // subsequent changes.
            snapPosition = position
            onSnapPositionChangeListener?.onSnapPositionChange(position)
        }
    }
}
