/*
 * Runs the printing screen. It starts a print lookup on attach, watches the shared print view
 * model's state, and hands the outcome to the router. The router either finishes with a print
 * result or opens the print error screen. A countdown timer, started when the view is created,
 * routes to a timed-out error if it fires before onStop cancels it. Both view models are scoped to
 * the activity, so their state is shared with other screens in the same activity.
 */
package com.melvavik.payments.sdk.screens.print

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil

import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.common.AppConstants
import com.melvavik.payments.sdk.common.BaseFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.EventType
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.FlowType
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.ScreenName
import com.melvavik.payments.sdk.data.result.PaymentResultInfo.ResultCode
import com.melvavik.payments.sdk.data.result.PaymentResultInfo.ResultKeys
import com.melvavik.payments.sdk.data.result.PrintResult
import com.melvavik.payments.sdk.data.result.PrinterStatus
import com.melvavik.payments.sdk.databinding.FragmentPrintBinding
import com.melvavik.payments.sdk.presentation.ViewState
import com.melvavik.payments.sdk.presentation.binding.printing.PrintBinding
import com.melvavik.payments.sdk.presentation.printing.PrintViewModel
import com.melvavik.payments.sdk.presentation.router.PrintingRouter
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import com.melvavik.payments.sdk.screens.core.BaseActivity
import com.melvavik.payments.sdk.screens.core.listeners.OnCancelListener
import com.melvavik.payments.sdk.screens.error.data.ErrorBinding
import com.melvavik.payments.sdk.screens.error.data.ErrorType
import com.melvavik.payments.sdk.screens.error.data.PrintErrorType

import org.koin.androidx.viewmodel.ext.android.activityViewModel

internal class PrintFragment : BaseFragment<PrintingRouter>(), OnCancelListener {
    /**
     * Held only between onCreateView and onDestroyView, and cleared there so the fragment does not
     * keep the destroyed view tree.
     */
    private var dataBinding: FragmentPrintBinding? = null

    private val printViewModel by activityViewModel<PrintViewModel>()
    private val trackingViewModel by activityViewModel<EventTrackingViewModel>()

    // Reports a timeout if the printer has not responded within 15 seconds
    private val timer = object : CountDownTimer(AppConstants.PRINT_TIMEOUT, 1000) {
        // Ticks every second but ignores them; only onFinish acts, once, after
        // AppConstants.PRINT_TIMEOUT milliseconds unless cancelled first.
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            printerFailedToRespond()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dataBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_print, container, false) as FragmentPrintBinding

        // The timeout window starts at view creation, not when printing begins in onAttach.
        // clearError drops any stale error from an earlier print before the layout binds to the
        // view model.
        timer.start()
        printViewModel.clearError()

        return dataBinding?.let {
            // Setting the lifecycle owner lets the layout's bindings follow view model LiveData
            // only while this view is alive.
            it.lifecycleOwner = viewLifecycleOwner
            it.viewModel = printViewModel
            return it.root
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        trackingViewModel.trackEvent(EventType.SCREEN_VIEW, FlowType.PRINTING, screenName)
        // onAttach runs before onCreateView, so printing is already under way by the time the view
        // and the timer exist.
        printViewModel.startPrintWithLookup()
    }

    override fun onStop() {
        super.onStop()

        timer.cancel()
    }

    override fun init() {
        // Observing with viewLifecycleOwner stops updates once the view is destroyed. Three cases
        // fall to unknownPrinterError: a null state, a SUCCESS without data, and an ERROR without
        // an error. Other statuses, such as loading, are ignored.
        printViewModel.print.observe(viewLifecycleOwner) {
            it?.run {
                when (status) {
                    ViewState.Status.SUCCESS -> data?.let {
                        trackingViewModel.trackEvent(EventType.PRINT_SUCCEEDED, FlowType.PRINTING, screenName)
                        // The result extra carries a PrintResult built from the SDK's printParams.
                        // If those are null, the extra is put as null.
                        router.finish(
                            ResultCode.SUCCESSFUL, Intent().apply {
                                putExtra(
                                    ResultKeys.Print, YocoSDK.printParams?.let { params ->
                                        PrintResult(
                                            params,
                                            true,
                                            printerStatus = PrinterStatus.PrintingComplete
                                        )
                                    }
                                )
                            })
                    } ?: unknownPrinterError()
                    ViewState.Status.ERROR -> error?.let {
                        trackingViewModel.trackEvent(EventType.PRINT_FAILED, FlowType.PRINTING, screenName)
                        router.showPrintError(it)
                    } ?: unknownPrinterError()
                    else -> {}
                }
            } ?: unknownPrinterError()
        }
    }

    override val screenName: ScreenName
        get() = ScreenName.PRINT

    /**
     * Only records a tracking event, and only while the fragment is added, since getString needs
     * an attached context.
     */
    override fun onCancel() {
        if (isAdded) {
            trackingViewModel.trackEvent(
                EventType.BUTTON_PRESSED,
                FlowType.PRINTING,
                screenName,
                mapOf(TrackingHelper.appendButtonName(getString(R.string.paymentsSdk_cancel_button)))
            )
        }
    }

    /**
     * Unhooks this fragment as the hosting activity's cancel listener. For a host that is not a
     * BaseActivity, the safe cast yields null and nothing is changed.
     */
    override fun onDetach() {
        super.onDetach()

        (context as? BaseActivity)?.cancelListener = null
    }

    /**
     * Called from the timer's onFinish. The error carries TIMED_OUT plus a no-response message.
     */
    fun printerFailedToRespond() {
        router.showPrintError(
            ErrorBinding().apply {
                type = ErrorType.PrintError(PrintErrorType.TIMED_OUT)
                error = getString(R.string.printErrors_print_error_no_response)
            }
        )
    }

    /**
     * Unlike the timeout case, no message text is set, only the UNKNOWN type.
     */
    fun unknownPrinterError() {
        router.showPrintError(
            ErrorBinding().apply {
                type = ErrorType.PrintError(PrintErrorType.UNKNOWN)
            }
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()

        dataBinding = null
    }
}
