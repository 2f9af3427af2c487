/*
 * Shows and hides an error banner for printing failures, driven by the print ViewModel shared with
 * the host activity. onCreateView inflates the layout through data binding. onViewCreated hides
 * the banner, wires the close button, then observes print results and printer status for the
 * view's lifetime. A print in LOADING marks an attempt and hides the banner. A failed print
 * result, or a printer status error after an attempt, shows the banner with text from
 * setErrorDescription.
 */
package com.melvavik.payments.sdk.screens.error

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.melvavik.ono.common.modules.print.models.OnoPrintResult
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.databinding.FragmentErrorSnackbarBinding
import com.melvavik.payments.sdk.presentation.ViewState
import com.melvavik.payments.sdk.presentation.printing.PrintViewModel
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import com.melvavik.payments.sdk.screens.core.LastTransactionResultActivity
import com.melvavik.payments.sdk.screens.core.RefundActivity
import com.melvavik.payments.sdk.screens.error.binding.ErrorViewBinding.Companion.setErrorDescription
import com.melvavik.payments.sdk.screens.error.data.ErrorBinding
import org.koin.androidx.viewmodel.ext.android.activityViewModel

internal class ErrorSnackbarFragment : Fragment() {

    internal lateinit var error: ErrorBinding

    protected var dataBinding: FragmentErrorSnackbarBinding? = null
    /**
     * Scoped to the activity, so this fragment sees print and printer state from prints started
     * anywhere in that activity.
     */
    private val printViewModel: PrintViewModel by activityViewModel()
    internal val trackingViewModel: EventTrackingViewModel by activityViewModel()

    // Set once a print starts, so printer status errors are only shown after a print attempt
    private var printAttempted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dataBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_error_snackbar, container, false
        ) as FragmentErrorSnackbarBinding

        // Ties layout LiveData bindings to the view's lifecycle, so they stop when the view is
        // destroyed.
        dataBinding?.lifecycleOwner = viewLifecycleOwner
        return dataBinding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        // Added once per view, as they live as long as the view; a stop and start adds none
        addPrinterStatusObserver()
        addPrintResultObserver()
    }

    fun init() {
        dataBinding?.closeButton?.setOnClickListener {
            // The flow type comes from the host activity's class: hosted in RefundActivity it is
            // REFUND, and any host other than the two checked gets CHARGE.
            val flowType = when {
                context is LastTransactionResultActivity -> TrackingHelper.FlowType.LAST_TRANSACTION
                context is RefundActivity -> TrackingHelper.FlowType.REFUND
                else -> TrackingHelper.FlowType.CHARGE
            }

            trackingViewModel.trackEvent(
                TrackingHelper.EventType.BUTTON_PRESSED,
                flowType,
                TrackingHelper.ScreenName.ERROR_SNACKBAR,
                mapOf(TrackingHelper.appendButtonName("close"))
            )
            dataBinding?.snackbar?.visibility = View.GONE
        }

        // The banner starts hidden whenever a view is created.
        dataBinding?.snackbar?.visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view; clearing the binding makes later ?. calls on it
        // no-ops.
        dataBinding = null
    }

    private fun addPrinterStatusObserver() {
        printViewModel.printerStatus.observe(viewLifecycleOwner, {
            when (it?.status) {
                ViewState.Status.ERROR -> {
                    // Example: a status error that arrives before any LOADING print leaves
                    // printAttempted false, so the banner stays hidden.
                    val shouldShowPrinterError = printAttempted &&
                        it?.data?.status != null

                    if (shouldShowPrinterError) {
                        // With no error type the banner is not shown, yet the attempt flag below
                        // is still cleared.
                        it.error?.type?.let { type ->
                            dataBinding?.snackbar?.visibility = View.VISIBLE
                            dataBinding?.snackbarText?.run {
                                setErrorDescription(this, null, type)
                            }
                        }
                        // Clearing the flag means a later status error needs a new print attempt
                        // before it can show.
                        printAttempted = false
                    } else {
                        dataBinding?.snackbar?.visibility = View.GONE
                    }
                }
                else -> return@observe
            }
        })
    }

    private fun addPrintResultObserver() {
        printViewModel.print.observe(viewLifecycleOwner, {
            when (it?.status) {
                ViewState.Status.ERROR -> {
                    // Only an OnoPrintResult.Error result shows the banner; other error states
                    // leave it as it is, and printAttempted is not changed here.
                    if (it?.data?.result is OnoPrintResult.Error) {
                        it.error?.type?.let { type ->
                            dataBinding?.snackbar?.visibility = View.VISIBLE
                            dataBinding?.snackbarText?.run {
                                setErrorDescription(this, null, type)
                            }
                        }
                    }
                }
                ViewState.Status.LOADING -> {
                    printAttempted = true
                    dataBinding?.snackbar?.visibility = View.GONE
                }
                else -> return@observe
            }
        })
    }
}
