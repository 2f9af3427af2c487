/*
 * Holds the behaviour shared by the tip screens: a screen-view event on attach, tip button taps
 * forwarded from the activity-scoped tip view model to tracking, and cancel handling that is
 * active only while the screen is resumed. Subclasses provide screenName and must call
 * super.onCreateView before inflating their own binding, so the tracking observer is in place.
 * Both a cancel from the view model and a transaction cancel from the repository end in
 * cancelTipEntry.
 */
package com.melvavik.payments.sdk.screens.tips

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.common.BaseFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.presentation.router.TransactionRouter
import com.melvavik.payments.sdk.presentation.tips.TipsViewModel
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import com.melvavik.payments.sdk.screens.core.listeners.OnCancelListener
import com.melvavik.shared.data.TransactionRepository
import com.melvavik.shared.domain.transaction.CancelTransactionObserver
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel

abstract class BaseTipFragment : BaseFragment<TransactionRouter>(), OnCancelListener,
    CancelTransactionObserver {

    private val transactionRepository: TransactionRepository by inject()

    /**
     * Activity-scoped, so every tip fragment in the same activity shares this instance and its
     * state.
     */
    protected val tipsViewModel by activityViewModel<TipsViewModel>()
    protected val trackingViewModel by activityViewModel<EventTrackingViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        addTrackingObserver()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // screenName is a getter in each subclass, so it is already valid here, before any view
        // exists.
        trackingViewModel.trackEvent(
            TrackingHelper.EventType.SCREEN_VIEW,
            TrackingHelper.FlowType.TIP,
            screenName
        )
    }

    private fun addTrackingObserver() {
        // Bound to the view lifecycle, so each new view of the fragment registers a fresh
        // observer.
        tipsViewModel.tipTracking.observe(
            viewLifecycleOwner
        ) {
            // The emitted value from tipTracking is passed on as the event's extra data.
            trackingViewModel.trackEvent(
                TrackingHelper.EventType.BUTTON_PRESSED,
                TrackingHelper.FlowType.TIP,
                screenName,
                it
            )
        }
    }

    override fun init() {}

    override fun onPause() {
        super.onPause()
        // Clearing both hooks on pause means only the currently resumed tip screen receives
        // cancels, and a screen in the back stack is never called.
        tipsViewModel.setOnCancelListener(null)
        transactionRepository.setCancelTransactionObserver(null)
    }

    override fun onResume() {
        super.onResume()
        tipsViewModel.setOnCancelListener(this)
        transactionRepository.setCancelTransactionObserver(this)
    }

    override fun onCancel() {
        // Only track the cancel button press while attached, since getString needs a context
        when {
            isAdded -> {
                trackingViewModel.trackEvent(
                    TrackingHelper.EventType.BUTTON_PRESSED,
                    TrackingHelper.FlowType.TIP,
                    screenName,
                    mapOf(TrackingHelper.appendButtonName(getString(R.string.paymentsSdk_cancel_button)))
                )
            }
        }
        // Runs even when the fragment is detached, so the tip entry is cancelled whether or not
        // the tap was tracked.
        tipsViewModel.cancelTipEntry()
    }

    /**
     * The remote flag is ignored, so local and remote cancels both end tip entry the same way.
     */
    override fun onCancelTransaction(remote: Boolean) {
        tipsViewModel.cancelTipEntry()
    }
}
