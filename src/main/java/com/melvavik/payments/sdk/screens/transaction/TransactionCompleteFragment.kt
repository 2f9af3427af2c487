/*
 * Shows the successful-transaction screen and ends the payment flow by finishing the activity with
 * the SDK's payment result. It shares four activity-scoped view models with the other payment
 * screens, and the layout binds to the transaction model. On start it reports the completed screen
 * to OnoSDK. If receipts are disabled, it also starts a countdown that finishes the flow by
 * itself; otherwise the user taps Done. Done diverts to the terminal update screen while the
 * terminal is updating, and both the timer and Done return the same SUCCESSFUL result.
 */
package com.melvavik.payments.sdk.screens.transaction

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.melvavik.ono.common.OnoSDK
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.common.AppConstants
import com.melvavik.payments.sdk.common.BaseFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.data.result.PaymentResultInfo.ResultCode
import com.melvavik.payments.sdk.data.result.PaymentResultInfo.ResultKeys
import com.melvavik.payments.sdk.databinding.FragmentTransactionCompleteBinding
import com.melvavik.payments.sdk.presentation.binding.terminal.isTerminalUpdating
import com.melvavik.payments.sdk.presentation.receipt.ReceiptViewModel
import com.melvavik.payments.sdk.presentation.router.PaymentRouter
import com.melvavik.payments.sdk.presentation.router.TransactionRouter
import com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class TransactionCompleteFragment : BaseFragment<TransactionRouter>() {

    private val transactionViewModel by activityViewModel<TransactionViewModel>()

    private val terminalViewModel by activityViewModel<TerminalViewModel>()

    private val trackingViewModel by activityViewModel<EventTrackingViewModel>()

    private val receiptViewModel by activityViewModel<ReceiptViewModel>()

    // Closes the screen automatically when no receipt step follows
    private val timer = object : CountDownTimer(AppConstants.RESULT_SCREEN_DISMISS_DELAY, 1000) {
        // Ticks arrive every second, but only the finish matters here.
        override fun onTick(millisUntilFinished: Long) {}
        // Nothing is closed once the fragment is detached. Otherwise the activity is closed with
        // the payment result, as Done does.
        override fun onFinish() {
            if (activity == null) return
            finishWithPaymentResult()
        }
    }

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null outside the view's lifetime
     * and callers use safe calls.
     */
    private var dataBinding: FragmentTransactionCompleteBinding? = null

    override val screenName: TrackingHelper.ScreenName get() = TrackingHelper.ScreenName.TRANSACTION_COMPLETE

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Cast to the generated binding for this layout so the Done button and viewModel variable
        // are typed.
        dataBinding =
            DataBindingUtil.inflate<ViewDataBinding>(
                inflater, R.layout.fragment_transaction_complete, container, false
            ) as FragmentTransactionCompleteBinding
        return dataBinding?.let {
            // Tying the binding to the view lifecycle stops observed values from updating a
            // destroyed view.
            it.lifecycleOwner = viewLifecycleOwner
            it.viewModel = transactionViewModel
            it.root
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Tracked in onAttach, so one screen view is recorded per attach rather than per view
        // recreation.
        trackingViewModel.trackEvent(
            TrackingHelper.EventType.SCREEN_VIEW,
            TrackingHelper.FlowType.CHARGE,
            screenName
        )
    }

    override fun onStart() {
        super.onStart()
        // Prefers the card transaction's client id and falls back to the stored payment result's
        // id when no card transaction is held.
        OnoSDK.completedScreenLoaded(transactionViewModel.cardTransaction?.clientTransactionId ?:
            YocoSDK.getPaymentResult().clientTransactionId, true)
        // With receipts enabled no timer runs, so the screen stays until Done is pressed.
        if (!receiptViewModel.isReceiptEnabled()) {
            timer.start()
        }
    }

    override fun init() {
        dataBinding?.doneButton?.setOnClickListener {
            // Checked at tap time, so an update that begins while this screen is showing still
            // diverts; the cast expects the router to be a PaymentRouter.
            val needsUpdate = isTerminalUpdating()
            if (needsUpdate) {
                (router as PaymentRouter).showTerminalUpdate()
            } else {
                trackingViewModel.trackEvent(
                    TrackingHelper.EventType.BUTTON_PRESSED,
                    TrackingHelper.FlowType.CHARGE,
                    screenName,
                    mapOf(TrackingHelper.appendButtonName(dataBinding?.doneButton?.text.toString()))
                )
                // Dismissal is reported to OnoSDK before the activity finishes.
                OnoSDK.transactionDismissed()
                finishWithPaymentResult()
            }
        }
    }

    /**
     * Shared by Done and the timer; the result is always SUCCESSFUL, with the payment result under
     * ResultKeys.Transaction.
     */
    private fun finishWithPaymentResult() = router.finish(ResultCode.SUCCESSFUL, Intent().apply {
        putExtra(ResultKeys.Transaction, YocoSDK.getPaymentResult())
    })

    /**
     * A missing terminal value counts as not updating.
     */
    private fun isTerminalUpdating(): Boolean =
        terminalViewModel.getTerminalValue()?.isTerminalUpdating() ?: false

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding avoids holding the destroyed view hierarchy.
        dataBinding = null
    }

}
