/*
 * Shows the printing flow's error screen and reports its views and button presses to tracking. The
 * screen view is tracked on creation, and the view then inflates the layout and hands it the
 * inherited error. Retry tracks its press and routes back to printing. When receipts are disabled,
 * retry is hidden and a countdown closes the host activity instead.
 */
package com.melvavik.payments.sdk.screens.print

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.common.AppConstants
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.databinding.FragmentPrintErrorBinding
import com.melvavik.payments.sdk.presentation.receipt.ReceiptViewModel
import com.melvavik.payments.sdk.presentation.router.PrintingRouter
import com.melvavik.payments.sdk.screens.core.BaseActivity
import com.melvavik.payments.sdk.screens.core.listeners.OnCancelListener
import com.melvavik.payments.sdk.screens.error.ErrorFragment
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class PrintErrorFragment :
    ErrorFragment<FragmentPrintErrorBinding, PrintingRouter>(),
    OnCancelListener {

    override val screenName: TrackingHelper.ScreenName
        get() = TrackingHelper.ScreenName.PRINT

    /**
     * Counts down RESULT_SCREEN_DISMISS_DELAY with one-second ticks that do nothing. Only the
     * finish matters: it closes the activity if the fragment is still attached to one.
     */
    private val timer: CountDownTimer = object : CountDownTimer(AppConstants.RESULT_SCREEN_DISMISS_DELAY, 1_000L) {
        override fun onTick(millisUntilFinished: Long) {}

        override fun onFinish() {
            activity?.finish()
        }
    }

    private val receiptViewModel by activityViewModel<ReceiptViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackingViewModel.trackEvent(
            eventName = TrackingHelper.EventType.SCREEN_VIEW,
            flowType = TrackingHelper.FlowType.PRINTING,
            screenName = screenName
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dataBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_print_error,
            container,
            false
        )
        dataBinding?.run {
            lifecycleOwner = viewLifecycleOwner
            // The qualified receiver is needed because inside run an unqualified error names the
            // binding's own property, which would assign the binding to itself.
            error = this@PrintErrorFragment.error
        }
        return dataBinding?.root
    }

    override fun init() {
        dataBinding?.retryButton?.setOnClickListener {
            trackingViewModel.trackEvent(
                eventName = TrackingHelper.EventType.BUTTON_PRESSED,
                flowType = TrackingHelper.FlowType.PRINTING,
                screenName = screenName,
                additionalProps = mapOf(TrackingHelper.appendButtonName(dataBinding?.retryButton?.text.toString()))
            )
            router.showPrint()
        }

        // With receipts disabled the user gets no retry, and the screen closes itself once the
        // timer runs out.
        if (receiptViewModel.isReceiptEnabled().not()) {
            dataBinding?.retryButton?.visibility = View.GONE
            timer.start()
        }
    }

    override fun onCancel() {
        // The press is tracked only while attached, because getString needs the fragment's
        // context.
        if (isAdded) {
            trackingViewModel.trackEvent(
                eventName = TrackingHelper.EventType.BUTTON_PRESSED,
                flowType = TrackingHelper.FlowType.PRINTING,
                screenName = screenName,
                additionalProps = mapOf(TrackingHelper.appendButtonName(getString(R.string.paymentsSdk_cancel_button)))
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        (context as? BaseActivity)?.cancelListener = null
    }
}
