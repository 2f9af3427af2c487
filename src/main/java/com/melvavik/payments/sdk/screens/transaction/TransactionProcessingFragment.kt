/*
 * Shows the processing screen for a charge, binding its layout to the activity's shared
 * transaction view model and reacting to each transaction update. For card payments, init observes
 * the transaction and either routes to the retry, unable-to-cancel or signature screens, or
 * rewrites the title from the transaction's state and description. A countdown timer puts up a
 * slow-connection warning if it runs out before onStop or a signature step cancels it. onAttach
 * registers the fragment as the host BaseActivity's cancel listener, and onCancel logs a button
 * press and routes to a transaction warning.
 */
package com.melvavik.payments.sdk.screens.transaction

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.common.AppConstants
import com.melvavik.payments.sdk.common.BaseFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.data.enums.PaymentType
import com.melvavik.payments.sdk.data.enums.TransactionProgress
import com.melvavik.payments.sdk.databinding.FragmentTransactionProcessingBinding
import com.melvavik.payments.sdk.presentation.ViewState
import com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding
import com.melvavik.payments.sdk.presentation.binding.transaction.TransactionBinding
import com.melvavik.payments.sdk.presentation.router.TransactionRouter
import com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel
import com.melvavik.payments.sdk.screens.core.BaseActivity
import com.melvavik.payments.sdk.screens.core.listeners.OnCancelListener
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class TransactionProcessingFragment : BaseFragment<TransactionRouter>(), OnCancelListener {
    /**
     * All three view models are scoped to the activity through Koin, so this screen sees the same
     * transaction and terminal state as the other screens in the flow.
     */
    private val terminalViewModel by activityViewModel<TerminalViewModel>()
    private val transactionViewModel by activityViewModel<TransactionViewModel>()
    private val trackingViewModel by activityViewModel<EventTrackingViewModel>()

    /**
     * This is set in onCreateView and cleared in onDestroyView, so every access uses safe calls
     * and does nothing while no view exists.
     */
    private var dataBinding: FragmentTransactionProcessingBinding? = null
    var cancelled = false
    /**
     * onTick does nothing. Only onFinish matters: after SHOW_NETWORK_SLOW_MESSAGE milliseconds it
     * shows the slow-connection text. onResume and the CARD_PRESENTED description both start the
     * timer.
     */
    var timer: CountDownTimer =
        object : CountDownTimer(AppConstants.SHOW_NETWORK_SLOW_MESSAGE, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // no-op
            }

            override fun onFinish() {
                dataBinding?.warning?.text =
                    getString(R.string.paymentsSdk_transaction_slow_connection)
            }
        }

    override val screenName get() = TrackingHelper.ScreenName.TRANSACTION_PROCESSING

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        dataBinding =
            DataBindingUtil.inflate(
                inflater,
                R.layout.fragment_transaction_processing,
                container,
                false,
            )
        dataBinding?.let {
            // Setting the view lifecycle owner lets LiveData used in the layout expressions
            // refresh the bound views.
            it.lifecycleOwner = viewLifecycleOwner
            it.viewModel = transactionViewModel
        }

        return dataBinding?.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        trackingViewModel.trackEvent(
            TrackingHelper.EventType.SCREEN_VIEW,
            TrackingHelper.FlowType.CHARGE,
            screenName,
        )

        // The listener is registered only when the host is a BaseActivity.
        if (context is BaseActivity) {
            context.cancelListener = this
        }
    }

    override fun onResume() {
        super.onResume()

        // BLUEPAD_55 terminals skip the warning reset, the timer and the description refresh on
        // resume.
        if (terminalViewModel.terminalType != TerminalType.BLUEPAD_55) {
            // The warning is cleared before the timer restarts, so an earlier slow-connection
            // message does not stay on screen.
            dataBinding?.warning?.text = ""
            timer.start()

            // For cloud terminals, the title and amount are rebuilt from the last transaction
            // value. The observer only calls updateDescription in the STATELESS_PROCESSING state.
            if (terminalViewModel.isCloudTerminal()) {
                transactionViewModel.transaction.value
                    ?.data
                    ?.let { updateDescription(it) }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Cancelling here stops the warning from firing while the screen is hidden. onResume
        // starts the timer again.
        timer.cancel()
    }

    override fun init() {
        // For any other payment type no observer is registered, so the screen shows only what the
        // bound layout provides.
        if (YocoSDK.paymentType == PaymentType.CARD) {
            transactionViewModel.transaction.observe(viewLifecycleOwner) {
                when (it?.status) {
                    ViewState.Status.SUCCESS -> {
                        // Data that is not a TransactionBinding is ignored.
                        val transaction = it.data as? TransactionBinding ?: return@observe
                        // Retry is checked before cancel-failed, and both are checked before any
                        // state handling.
                        if (transaction.shouldShowRetry) {
                            router.showRetryAuth()
                            return@observe
                        } else if (transaction.shouldShowCancelFailed) {
                            router.showUnableToCancel()
                            // The flag is reset so that a later emission of the same object does
                            // not open the unable-to-cancel screen again.
                            transaction.shouldShowCancelFailed = false
                            return@observe
                        }
                        when (transaction.state) {
                            TransactionState.ABORTING ->
                                dataBinding?.title?.text = getString(R.string.paymentsSdk_cancelling)

                            TransactionState.SIGNATURE_REQUIRED -> router.showSignature()

                            TransactionState.STATELESS_PROCESSING -> updateDescription(transaction)

                            else -> Unit
                        }
                    }
                    else -> Unit
                }
            }
        }
    }

    override fun onCancel() {
        // Tracking and routing run only while the fragment is attached, because getString needs an
        // attached fragment.
        if (isAdded) {
            val cancelText = getString(R.string.paymentsSdk_cancel_button)
            trackingViewModel.trackEvent(
                TrackingHelper.EventType.BUTTON_PRESSED,
                TrackingHelper.FlowType.CHARGE,
                screenName,
                mapOf(TrackingHelper.appendButtonName(cancelText)),
            )
            router.showTransactionWarning()
        }
    }

    /**
     * First the amount is shown and the default processing title is set, then the description may
     * change it. For example, ENTER_PIN keeps the default, PROCESSING shows the preparing text,
     * and any other non-empty text is shown as the title as it is.
     */
    private fun updateDescription(transaction: ATransactionBinding) {
        dataBinding?.amount?.visibility = View.VISIBLE
        dataBinding?.title?.text = getString(R.string.paymentsSdk_transaction_processing_title)
        // A null or empty description leaves the default title unchanged.
        transaction.userDescription?.let {
            if (it.isNotEmpty()) {
                when (it) {
                    TransactionProgress.ENTER_PIN.value, TransactionProgress.PLEASE_WAIT.value -> Unit
                    TransactionProgress.PROCESSING.value ->
                        dataBinding?.title?.text =
                            getString(R.string.paymentsSdk_preparing_payment)
                    TransactionProgress.CARD_PRESENTED.value -> {
                        timer.start()
                    }
                    // Once a signature is needed the slow warning no longer applies, so the timer
                    // stops and the text is cleared.
                    TransactionProgress.SIGNATURE.value -> {
                        timer.cancel()
                        dataBinding?.warning?.text = ""
                    }
                    TransactionProgress.CANCELLING.value ->
                        dataBinding?.title?.text = getString(R.string.paymentsSdk_cancelling)
                    else -> dataBinding?.title?.text = transaction.userDescription
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the destroyed view hierarchy, and a later onFinish from
        // the timer then changes nothing.
        dataBinding = null
    }
}
