/*
 * Holds a waiting screen for a fixed time, then hands over to the processing-transaction screen. A
 * CountDownTimer runs for AppConstants.TRANSACTION_UNABLE_TO_CANCEL_DURATION milliseconds, and
 * when it finishes it asks the router to show processing. The timer is started in init and
 * onResume and cancelled in onStop, so the hand-off does not fire after the fragment stops.
 */
package com.melvavik.payments.sdk.screens.transaction

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.common.AppConstants
import com.melvavik.payments.sdk.common.BaseFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.databinding.FragmentTransactionUnableToCancelBinding
import com.melvavik.payments.sdk.presentation.router.TransactionRouter
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class TransactionUnableToCancelFragment : BaseFragment<TransactionRouter>() {

    override val screenName get() = TrackingHelper.ScreenName.TRANSACTION_UNABLE_TO_CANCEL

    private var dataBinding: FragmentTransactionUnableToCancelBinding? = null

    /**
     * The 1000 ms tick interval has no effect because onTick does nothing. The router is read only
     * inside onFinish.
     */
    var timer: CountDownTimer = object : CountDownTimer(AppConstants.TRANSACTION_UNABLE_TO_CANCEL_DURATION, 1000L) {
        override fun onTick(millisUntilFinished: Long) {
            // Nothing to do here.
        }

        override fun onFinish() {
            router.showProcessingTransaction()
        }
    }

    private val trackingViewModel by activityViewModel<EventTrackingViewModel>()

    override fun init() {
        timer.start()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dataBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_transaction_unable_to_cancel,
            container,
            false
        ) as FragmentTransactionUnableToCancelBinding
        dataBinding?.lifecycleOwner = viewLifecycleOwner
        return dataBinding?.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        trackingViewModel.trackEvent(
            eventName = TrackingHelper.EventType.SCREEN_VIEW,
            flowType = TrackingHelper.FlowType.CHARGE,
            screenName = screenName
        )
    }

    override fun onResume() {
        super.onResume()
        // CountDownTimer.start begins again from the full duration, so a return after onStop waits
        // the whole duration rather than the remainder.
        timer.start()
    }

    override fun onStop() {
        super.onStop()
        // Drops the pending onFinish so navigation does not happen while the fragment is stopped.
        timer.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        dataBinding = null
    }
}
