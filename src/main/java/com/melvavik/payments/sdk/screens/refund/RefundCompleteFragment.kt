/*
 * Shows the end of a refund and closes the refund flow with a successful result. The layout is
 * data-bound to the refund view model, and a screen view is logged when the fragment attaches. The
 * flow ends in one of two ways: the user presses done, which is logged as a button press, or a
 * countdown ends, which runs only when no receipt is offered. Both paths use
 * finishWithRefundResult, which hands the SDK's refund result to the router.
 */
package com.melvavik.payments.sdk.screens.refund

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.common.AppConstants
import com.melvavik.payments.sdk.common.BaseFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.EventType
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.FlowType
import com.melvavik.payments.sdk.data.result.PaymentResultInfo.ResultCode
import com.melvavik.payments.sdk.data.result.PaymentResultInfo.ResultKeys
import com.melvavik.payments.sdk.databinding.FragmentRefundCompleteBinding
import com.melvavik.payments.sdk.presentation.receipt.ReceiptViewModel
import com.melvavik.payments.sdk.presentation.refund.RefundViewModel
import com.melvavik.payments.sdk.presentation.router.RefundRouter
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import org.koin.androidx.viewmodel.ext.android.activityViewModel

/**
 * A simple [androidx.fragment.app.Fragment] subclass.
 */
class RefundCompleteFragment : BaseFragment<RefundRouter>() {
    /**
     * Koin scopes these view models to the host activity, so they outlive this fragment's view.
     */
    private val refundViewModel by activityViewModel<RefundViewModel>()
    private val trackingViewModel by activityViewModel<EventTrackingViewModel>()
    private val receiptViewModel by activityViewModel<ReceiptViewModel>()
    /**
     * Set in onCreateView and cleared in onDestroyView, so every access uses safe calls.
     */
    private var dataBinding: FragmentRefundCompleteBinding? = null

    override val screenName: TrackingHelper.ScreenName
        get() = TrackingHelper.ScreenName.REFUND_COMPLETE

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The cast throws if the layout's generated binding is not FragmentRefundCompleteBinding.
        dataBinding = DataBindingUtil.inflate<ViewDataBinding>(
                inflater, R.layout.fragment_refund_complete, container, false
        ) as FragmentRefundCompleteBinding
        // Observable values in the binding follow the view's lifecycle rather than the fragment's.
        dataBinding?.lifecycleOwner = viewLifecycleOwner
        dataBinding?.viewModel = refundViewModel
        return dataBinding?.root
    }

    override fun onStart() {
        super.onStart()
        // The timer starts only when receipts are disabled; otherwise the screen stays until done
        // is pressed.
        if (!receiptViewModel.isReceiptEnabled())
            timer.start()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Logged on attach, before any view exists.
        trackingViewModel.trackEvent(EventType.SCREEN_VIEW, FlowType.REFUND, screenName)
    }

    override fun init() {
        // If the binding is still null here, no listener is set and nothing reports this.
        dataBinding?.doneButton?.setOnClickListener {
            trackingViewModel.trackEvent(
                    EventType.BUTTON_PRESSED,
                    FlowType.REFUND,
                    screenName,
                    mapOf(TrackingHelper.appendButtonName(dataBinding?.doneButton?.text.toString()))
            )

            finishWithRefundResult()
        }
    }

    private fun finishWithRefundResult() {
        val result = Intent()
        result.putExtra(ResultKeys.Transaction, YocoSDK.getRefundResult())
        // The result code is SUCCESSFUL whatever getRefundResult returns.
        router.finish(ResultCode.SUCCESSFUL, result)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        dataBinding = null
    }

    // Closes the screen automatically after five seconds when no receipt is offered
    private val timer = object : CountDownTimer(AppConstants.RESULT_SCREEN_DISMISS_DELAY, 1000) {
        // Only the end of the countdown acts; the one-second ticks do nothing.
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            // Nothing is closed once the fragment is detached.
            if (activity == null) return
            // The automatic close reports the same result as pressing done.
            finishWithRefundResult()
        }
    }
}
