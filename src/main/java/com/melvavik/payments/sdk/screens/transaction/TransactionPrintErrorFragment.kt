/*
 * Shows the print-failure screen of the charge flow and lets the user retry printing or cancel out
 * of it. The view binds the inherited error, a screen view is tracked on creation, and the retry
 * button reports a press before asking the router for the print step. While attached, the fragment
 * is the host activity's cancel listener, and on cancel it reads the shared transaction state to
 * choose where the router goes back to.
 */
package com.melvavik.payments.sdk.screens.transaction

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.EventType
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.FlowType
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.ScreenName
import com.melvavik.payments.sdk.databinding.FragmentPrintErrorBinding
import com.melvavik.payments.sdk.presentation.router.PrintRouter
import com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel
import com.melvavik.payments.sdk.screens.core.BaseActivity
import com.melvavik.payments.sdk.screens.core.listeners.OnCancelListener
import com.melvavik.payments.sdk.screens.error.ErrorFragment
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class TransactionPrintErrorFragment : ErrorFragment<FragmentPrintErrorBinding, PrintRouter>(), OnCancelListener {

    /**
     * Scoped to the host activity, so it reads the same transaction state as other screens in that
     * activity.
     */
    private val transactionViewModel by activityViewModel<TransactionViewModel>()

    override val screenName: ScreenName get() {
        return ScreenName.PRINT
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dataBinding = DataBindingUtil.inflate<FragmentPrintErrorBinding>(inflater, R.layout.fragment_print_error, container, false)
        dataBinding?.apply {
            lifecycleOwner = viewLifecycleOwner
            error = this@TransactionPrintErrorFragment.error
        }
        return dataBinding?.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tracked in onCreate, so a view rebuilt on the same fragment instance is not counted
        // again.
        trackingViewModel.trackEvent(EventType.SCREEN_VIEW, FlowType.CHARGE, screenName)
    }

    override fun init() {
        dataBinding?.retryButton?.setOnClickListener {
            trackingViewModel.trackEvent(
                EventType.BUTTON_PRESSED,
                FlowType.CHARGE,
                screenName,
                mapOf(TrackingHelper.appendButtonName(dataBinding?.retryButton?.text.toString()))
            )
            // The screen does no printing itself; retry only routes back to the print step.
            router.showPrint()
        }
    }

    /**
     * Only a BaseActivity host gets the listener; any other host leaves cancel unconnected.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        (context as? BaseActivity)?.cancelListener = this
    }

    override fun onCancel() {
        // getString needs an attached fragment, so a cancel arriving after detachment does
        // nothing.
        if (isAdded) {
            trackingViewModel.trackEvent(
                EventType.BUTTON_PRESSED,
                FlowType.CHARGE,
                screenName,
                mapOf(TrackingHelper.appendButtonName(getString(R.string.paymentsSdk_cancel_button)))
            )

            //TODO: Is there a better way to detect which state we were in when the error occurred?
            val transactionState =  transactionViewModel.transaction.value
            // A transaction holding an error goes back to error_info; a missing transaction or one
            // with no error goes to transaction_complete.
            if(transactionState?.error != null) {
                router.back(R.id.error_info)
            } else {
                router.back(R.id.transaction_complete)
            }
        }
    }

    /**
     * Clears the registration so the activity stops routing cancel into a detached fragment.
     */
    override fun onDetach() {
        super.onDetach()

        (context as? BaseActivity)?.cancelListener = null
    }
}
