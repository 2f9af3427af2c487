/*
 * Shows the refund flow's error screen: it inflates the layout, binds the error and the refund
 * view model into it, and reports screen views and button presses to the tracking view model under
 * the refund flow. The retry button either resends a failed receipt or dismisses the screen,
 * depending on the error type. The cancel button steps the router back twice.
 */
package com.melvavik.payments.sdk.screens.refund

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.EventType
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.FlowType
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.ScreenName
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.appendButtonName
import com.melvavik.payments.sdk.databinding.FragmentRefundErrorBinding
import com.melvavik.payments.sdk.presentation.receipt.ReceiptViewModel
import com.melvavik.payments.sdk.presentation.refund.RefundViewModel
import com.melvavik.payments.sdk.presentation.router.RefundRouter
import com.melvavik.payments.sdk.screens.error.ErrorFragment
import com.melvavik.payments.sdk.screens.error.data.ErrorType
import com.melvavik.payments.sdk.screens.error.data.eventScreenName
import org.koin.androidx.viewmodel.ext.android.activityViewModel

internal class RefundErrorFragment: ErrorFragment<FragmentRefundErrorBinding, RefundRouter>() {

    /**
     * Computed from the current error on every read, so events always use that error's screen
     * name.
     */
    override val screenName: ScreenName get() {
        return error.eventScreenName
    }

    private val refundViewModel by activityViewModel<RefundViewModel>()
    private val receiptViewModel by activityViewModel<ReceiptViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The last argument is false so the layout is not attached to the container here; the
        // fragment adds the returned root itself.
        dataBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_refund_error, container, false
        )
        dataBinding?.apply {
            // Uses the view's lifecycle so bound LiveData stops updating once the view is
            // destroyed, even if the fragment lives on.
            lifecycleOwner = viewLifecycleOwner
            error = this@RefundErrorFragment.error
            viewModel = refundViewModel
        }
        return dataBinding?.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate, so a screen view is logged once per fragment instance, not again when
        // only the view is recreated.
        trackingViewModel.trackEvent(EventType.SCREEN_VIEW, FlowType.REFUND, screenName = screenName)
    }

    override fun init() {
        dataBinding?.retryButton?.setOnClickListener {
            trackingViewModel.trackEvent(
                EventType.BUTTON_PRESSED, FlowType.REFUND,  screenName = screenName, mapOf(appendButtonName(this.dataBinding?.retryButton?.text.toString())))
            // For a receipt error, the router steps back first and then the receipt is resent.
            if (error.type is ErrorType.ReceiptError) {
                router.back()
                receiptViewModel.receiptResult.value?.data?.let {
                    // The receipt is resent only when both type and destination are set. If either
                    // is null, the router still steps back but nothing is sent.
                    if (it.type != null && it.destination != null) {
                        receiptViewModel.sendReceipt(it.type!!, it.destination!!,
                            YocoSDK.getPaymentResult().clientTransactionId,
                            YocoSDK.getPaymentResult().toMap())
                    }
                }
            } else {
                onDismiss()
            }
        }

        dataBinding?.bottomCancelButton?.setOnClickListener {
            trackingViewModel.trackEvent(
                EventType.BUTTON_PRESSED, FlowType.REFUND,  screenName = screenName, mapOf(appendButtonName(this.dataBinding?.bottomCancelButton?.text.toString())))
            router.back()
            router.back()
        }
    }

    override fun onCancel() {
        // getString needs an attached context, so a cancel that arrives after detaching is not
        // tracked.
        if (isAdded) {
            val cancelText = getString(R.string.paymentsSdk_cancel_button)
            trackingViewModel.trackEvent(
                EventType.BUTTON_PRESSED, FlowType.REFUND,
                screenName = screenName, mapOf(appendButtonName(cancelText))
            )
        }
    }
}
