/*
 * Shows the finished last-transaction screen, binding its layout to the activity-scoped
 * TransactionViewModel and reporting events through EventTrackingViewModel. A screen-view event is
 * sent on attach, before any view exists. The done button, wired in init, logs a press and then
 * has the router finish with a successful result carrying YocoSDK.paymentResult. The binding lives
 * only between onCreateView and onDestroyView, so if init runs while it is null, the safe calls
 * skip wiring the listener.
 */
package com.melvavik.payments.sdk.screens.lastTransaction

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.common.BaseFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.data.result.PaymentResultInfo.ResultCode
import com.melvavik.payments.sdk.data.result.PaymentResultInfo.ResultKeys
import com.melvavik.payments.sdk.databinding.FragmentTransactionCompleteBinding
import com.melvavik.payments.sdk.presentation.router.LastTransactionResultRouter
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel
import org.koin.androidx.viewmodel.ext.android.activityViewModel

internal class LastTransactionCompleteFragment : BaseFragment<LastTransactionResultRouter>() {

    private val transactionViewModel: TransactionViewModel by activityViewModel()
    private val trackingViewModel: EventTrackingViewModel by activityViewModel()
    /**
     * Nullable so it can be dropped in onDestroyView; it holds the layout's views only while the
     * fragment has a view.
     */
    private var dataBinding: FragmentTransactionCompleteBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return (DataBindingUtil
            .inflate<ViewDataBinding>(
                inflater,
                R.layout.fragment_transaction_complete,
                container,
                false
            ) as FragmentTransactionCompleteBinding).let {
                dataBinding = it
                // The view lifecycle owner lets observable expressions in the layout refresh, and
                // they stop observing when the view, not the fragment, is destroyed.
                dataBinding?.lifecycleOwner = viewLifecycleOwner
                dataBinding?.viewModel = transactionViewModel
                dataBinding?.root
            }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        trackingViewModel.trackEvent(
            TrackingHelper.EventType.SCREEN_VIEW,
            TrackingHelper.FlowType.LAST_TRANSACTION,
            screenName
        )
    }

    override val screenName: TrackingHelper.ScreenName get() {
        return TrackingHelper.ScreenName.LAST_TRANSACTION_COMPLETE
    }

    override fun onStart() {
        super.onStart()
    }

    override fun init() {
        dataBinding?.doneButton?.setOnClickListener {
            // The tracked button name is read from the button's displayed text, so it follows
            // whatever label the layout shows.
            trackingViewModel.trackEvent(
                TrackingHelper.EventType.BUTTON_PRESSED,
                TrackingHelper.FlowType.LAST_TRANSACTION,
                screenName,
                mapOf(TrackingHelper.appendButtonName(dataBinding?.doneButton?.text.toString()))
            )
            // Tracking is sent before finishing, so the press is recorded even though the router
            // then closes the flow.
            router.finish(
                ResultCode.SUCCESSFUL,
                Intent().apply {
                    // An absent result is put as a null extra.
                    putExtra(ResultKeys.Transaction, YocoSDK.paymentResult)
                }
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference lets the destroyed views be collected while the fragment itself
        // may live on.
        dataBinding = null
    }
}
