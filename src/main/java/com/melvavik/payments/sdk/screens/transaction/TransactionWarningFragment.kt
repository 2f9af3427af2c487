/*
 * Shows a warning during a charge that lets the user either cancel the running transaction or
 * return to it. The layout is data-bound to the activity-scoped TransactionViewModel, and a screen
 * view is logged on attach. In init, each button first logs its press. Cancel then shows the
 * processing screen and asks YocoSDK to cancel, while continue goes back and sets the activity's
 * cancel button from the transaction's abortable flag. The binding exists only between
 * onCreateView and onDestroyView.
 */
package com.melvavik.payments.sdk.screens.transaction

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.common.BaseFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.databinding.FragmentTransactionWarningBinding
import com.melvavik.payments.sdk.presentation.router.TransactionRouter
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel
import com.melvavik.payments.sdk.screens.core.PaymentActivity
import org.koin.androidx.viewmodel.ext.android.activityViewModel

internal class TransactionWarningFragment : BaseFragment<TransactionRouter>() {

    override val screenName: TrackingHelper.ScreenName get() {
        return TrackingHelper.ScreenName.TRANSACTION_WARNING
    }

    /**
     * Activity-scoped, so any other fragment of the same activity that requests it gets this same
     * instance and transaction state.
     */
    private val transactionViewModel : TransactionViewModel by activityViewModel()
    private val trackingViewModel : EventTrackingViewModel by activityViewModel()
    /**
     * Null before onCreateView and after onDestroyView, and the safe calls below then do nothing.
     */
    private var dataBinding : FragmentTransactionWarningBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        dataBinding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_transaction_warning, container, false
        )
        // The view lifecycle owner makes the layout's LiveData bindings stop observing when the
        // view is destroyed, not when the fragment is.
        dataBinding?.lifecycleOwner  = viewLifecycleOwner
        dataBinding?.viewModel = transactionViewModel
        return dataBinding?.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Logged on attach, so it is not repeated when only the view is recreated.
        trackingViewModel.trackEvent(
            TrackingHelper.EventType.SCREEN_VIEW,
            TrackingHelper.FlowType.CHARGE,
            screenName
        )
    }

    override fun init() {
        // If the binding is null when init runs, no listeners are attached.
        this.dataBinding?.cancelButton?.setOnClickListener {
            trackingViewModel.trackEvent(
                TrackingHelper.EventType.BUTTON_PRESSED,
                TrackingHelper.FlowType.CHARGE,
                screenName,
                mapOf(TrackingHelper.appendButtonName(getString(R.string.paymentsSdk_cancel_button)))
            )
            // The processing screen is shown before the SDK is asked to cancel.
            router.showProcessingTransaction()
            YocoSDK.cancelTransaction()
        }
        this.dataBinding?.continueButton?.setOnClickListener{
            // Unlike cancel, the label is read from the button's current text at click time.
            trackingViewModel.trackEvent(
                TrackingHelper.EventType.BUTTON_PRESSED,
                TrackingHelper.FlowType.CHARGE,
                screenName,
                mapOf(TrackingHelper.appendButtonName(dataBinding?.continueButton?.text.toString()))
            )
            // A null transaction value or null data fails the == true check, so the cancel button
            // is hidden.
            router.back()
            // Only show the cancel button again if the current transaction can still be aborted
            (activity as PaymentActivity).showCancelButton(transactionViewModel.transaction.value?.data?.isAbortable == true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference so the fragment does not keep the destroyed view hierarchy alive.
        dataBinding = null
    }
}
