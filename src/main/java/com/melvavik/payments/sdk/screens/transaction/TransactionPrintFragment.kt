/*
 * Shows a printing screen that starts a print job on attach and routes to the next screen once the
 * print job reports back. The host activity's cancel listener points at this fragment while
 * attached, so its cancel action tracks a button press and goes back. A countdown started with the
 * view routes to a timed-out print error if it finishes, and it is cancelled in onStop. The print
 * observer tracks the outcome and, after success, picks the completion or error screen from the
 * refund or transaction view model.
 */
package com.melvavik.payments.sdk.screens.transaction

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.lifecycleScope
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.common.AppConstants
import com.melvavik.payments.sdk.common.BaseFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.EventType
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.FlowType
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.ScreenName
import com.melvavik.payments.sdk.databinding.FragmentPrintBinding
import com.melvavik.payments.sdk.presentation.ViewState.Status
import com.melvavik.payments.sdk.presentation.printing.PrintViewModel
import com.melvavik.payments.sdk.presentation.refund.RefundViewModel
import com.melvavik.payments.sdk.presentation.router.PrintRouter
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel
import com.melvavik.payments.sdk.screens.core.BaseActivity
import com.melvavik.payments.sdk.screens.core.RefundActivity
import com.melvavik.payments.sdk.screens.core.listeners.OnCancelListener
import com.melvavik.payments.sdk.screens.error.data.ErrorBinding
import com.melvavik.payments.sdk.screens.error.data.ErrorType
import com.melvavik.payments.sdk.screens.error.data.PrintErrorType
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class TransactionPrintFragment : BaseFragment<PrintRouter>(), OnCancelListener {
    /**
     * Holds the binding only while the view exists: set in onCreateView and cleared in
     * onDestroyView.
     */
    private var dataBinding: FragmentPrintBinding? = null
    private val printViewModel: PrintViewModel by activityViewModel()
    /**
     * Read only after a successful print, to decide whether a charge ends on the completion screen
     * or the error screen.
     */
    internal val transactionViewModel: TransactionViewModel by activityViewModel()
    private val trackingViewModel: EventTrackingViewModel by activityViewModel()
    internal val refundViewModel: RefundViewModel by activityViewModel()

    // Reports a timeout when the printer has not responded within 15 seconds
    private val timer = object : CountDownTimer(AppConstants.PRINT_TIMEOUT, 1000) {
        // Left empty because only the end of the countdown matters.
        override fun onTick(millisUntilFinished: Long) {}

        override fun onFinish() {
            printerFailedToRespond()
        }
    }

    override val screenName: ScreenName = ScreenName.PRINT

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dataBinding = DataBindingUtil.inflate<ViewDataBinding>(inflater, R.layout.fragment_print, container, false) as FragmentPrintBinding
        // The countdown starts with the view; if onFinish runs, the print error screen is shown.
        timer.start()
        return dataBinding?.apply {
            lifecycleOwner = viewLifecycleOwner
            viewModel = printViewModel
        }?.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        trackingViewModel.trackEvent(EventType.SCREEN_VIEW, FlowType.CHARGE, screenName)
        (context as? BaseActivity)?.cancelListener = this
        // Printing starts on attach, before the view and the print observer exist; the observer
        // only sees the state that print holds once it is registered.
        printViewModel.startPrint()
    }

    override fun onStop() {
        super.onStop()
        // Cancelling here stops the countdown from routing to an error while the screen is not
        // visible.
        timer.cancel()
    }

    override fun onDetach() {
        super.onDetach()
        (context as? BaseActivity)?.cancelListener = null
    }

    override fun init() {
        addPrintObserver()
    }

    override fun onCancel() {
        // getString and the router need an attached fragment, so a cancel that arrives after
        // detaching is ignored.
        if (isAdded) {
            trackingViewModel.trackEvent(
                EventType.BUTTON_PRESSED,
                FlowType.PRINTING,
                screenName,
                mapOf(TrackingHelper.appendButtonName(getString(R.string.paymentsSdk_cancel_button)))
            )
            router.back()
        }
    }

    fun addPrintObserver() {
        printViewModel.print.observe(viewLifecycleOwner, { state ->
            if (state == null) {
                unknownPrinterError()
                return@observe
            }
            when (state.status) {
                Status.SUCCESS -> {
                    // Success without data is not trusted as a completed print and routes to the
                    // unknown print error.
                    if (state.data != null) {
                        trackingViewModel.trackEvent(
                            EventType.PRINT_SUCCEEDED, FlowType.CHARGE, screenName
                        )
                        lifecycleScope.launch {
                            // Short pause before leaving the print screen
                            delay(1000)
                            // The host activity decides which flow is ending. For example, in a
                            // RefundActivity with a refund result carrying an error, the route is
                            // error_info; without one, it is refund_complete.
                            val isRefund = requireActivity() is RefundActivity
                            if (isRefund) {
                                if (refundViewModel.refunded().value?.error != null) {
                                    router.back(R.id.error_info)
                                } else {
                                    router.back(R.id.refund_complete)
                                }
                            } else {
                                // Outside the refund flow, a transaction with an error still ends
                                // on error_info even though the receipt printed.
                                if (transactionViewModel.transaction.value?.error != null) {
                                    router.back(R.id.error_info)
                                } else {
                                    router.back(R.id.transaction_complete)
                                }
                            }
                        }
                    } else {
                        unknownPrinterError()
                    }
                }
                Status.ERROR -> {
                    // An ERROR state without an error object falls through the elvis to the
                    // unknown print error.
                    state.error?.let { error ->
                        trackingViewModel.trackEvent(
                            EventType.PRINT_FAILED, FlowType.CHARGE, screenName
                        )
                        router.showPrintError(error)
                    } ?: unknownPrinterError()
                }
                // Loading changes nothing here; the countdown keeps running.
                Status.LOADING -> {}
            }
        })
    }

    /**
     * Builds a timed-out print error with a no-response message.
     */
    fun printerFailedToRespond() {
        val binding = ErrorBinding().apply {
            type = ErrorType.PrintError(PrintErrorType.TIMED_OUT)
            error = getString(R.string.printErrors_print_error_no_response)
        }
        router.showPrintError(binding)
    }

    /**
     * Unlike the timeout, this error sets only its type and gives no message.
     */
    fun unknownPrinterError() {
        val binding = ErrorBinding().apply {
            type = ErrorType.PrintError(PrintErrorType.UNKNOWN)
        }
        router.showPrintError(binding)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is dropped here.
        dataBinding = null
    }
}
