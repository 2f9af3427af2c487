/*
 * Shows the screen offered when transaction authorization must be retried, letting the user retry
 * or quit, with wording chosen by terminal kind. The view models are scoped to the activity, so
 * transaction state, terminal state and tracking are shared with the activity's other screens.
 * onAttach logs a screen view, and init wires both buttons, each logging a press before acting.
 * Retry asks for a new authorization and routes to processing; quit either shows a quit-poll error
 * or stops retrying.
 */
package com.melvavik.payments.sdk.screens.transaction

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil

import com.melvavik.ono.common.modules.transaction.enums.PaymentType
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.common.BaseFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.databinding.FragmentTransactionRetryAuthBinding
import com.melvavik.payments.sdk.presentation.router.TransactionRouter
import com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel
import com.melvavik.payments.sdk.screens.error.data.ErrorBinding
import com.melvavik.payments.sdk.screens.error.data.ErrorType
import com.melvavik.payments.sdk.screens.error.data.TransactionErrorType

import org.koin.androidx.viewmodel.ext.android.activityViewModel

class TransactionRetryAuthFragment : BaseFragment<TransactionRouter>() {

    private val transactionViewModel: TransactionViewModel by activityViewModel()
    private val terminalViewModel: TerminalViewModel by activityViewModel()
    private val trackingViewModel: EventTrackingViewModel by activityViewModel()

    /**
     * Held only between onCreateView and onDestroyView; every use goes through safe calls, so
     * setup does nothing while it is null.
     */
    private var dataBinding: FragmentTransactionRetryAuthBinding? = null

    override val screenName: TrackingHelper.ScreenName
        get() = TrackingHelper.ScreenName.TRANSACTION_RETRY_AUTH

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dataBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_transaction_retry_auth,
            container,
            false
        ) as FragmentTransactionRetryAuthBinding
        // Ties binding observation to the view lifecycle, which is shorter than the fragment's
        // own.
        dataBinding?.lifecycleOwner = viewLifecycleOwner
        return dataBinding?.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Logged on attach, so it fires once per attachment rather than each time the view is
        // recreated.
        trackingViewModel.trackEvent(
            TrackingHelper.EventType.SCREEN_VIEW,
            TrackingHelper.FlowType.CHARGE,
            screenName
        )
    }

    override fun init() {
        dataBinding?.quitButton?.setOnClickListener {
            trackingViewModel.trackEvent(
                TrackingHelper.EventType.BUTTON_PRESSED, TrackingHelper.FlowType.CHARGE, screenName,
                mapOf(TrackingHelper.appendButtonName("Quit"))
            )
            if (terminalViewModel.isCloudTerminal()) {
                // Cloud terminals route quitting through the transaction error screen
                val paymentType: PaymentType? = transactionViewModel.transaction.value?.data?.paymentType
                router.showError(ErrorBinding().apply {
                    type = ErrorType.TransactionError(
                        TransactionErrorType.QUIT_TRANSACTION_POLL,
                        paymentType
                    )
                })
            } else {
                transactionViewModel.quitRetryingAuth()
            }
        }
        dataBinding?.retryButton?.setOnClickListener {
            trackingViewModel.trackEvent(
                TrackingHelper.EventType.BUTTON_PRESSED, TrackingHelper.FlowType.CHARGE, screenName,
                mapOf(TrackingHelper.appendButtonName(dataBinding?.retryButton?.text.toString()))
            )
            // Retry is requested before routing, so the processing screen opens after the request
            // is made.
            transactionViewModel.retryTransactionAuth()
            router.showProcessingTransaction()
        }

        // Cloud terminals get their own title and description; all other terminals share the
        // retry-auth strings.
        if (terminalViewModel.isCloudTerminal()) {
            dataBinding?.title?.text =
                getString(R.string.paymentsSdk_retry_transaction_title_cloud)
            dataBinding?.description?.text =
                getString(R.string.paymentsSdk_retry_transaction_description_cloud)
        } else {
            dataBinding?.title?.text = getString(R.string.paymentsSdk_transaction_retry_auth_title)
            dataBinding?.description?.text =
                getString(R.string.paymentsSdk_transaction_retry_auth_message)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment no longer holds the destroyed view hierarchy.
        dataBinding = null
    }

}
