/*
 * Hosts the refund flow screen. It inflates the layout, wires the cancel button and reports a
 * refund-requested event at start. It registers the refund, receipt and print view models as
 * lifecycle observers. Screen changes go through the injected router, which also returns the
 * result. Receipt state updates move the router to a progress, completion or error screen.
 * Finishing clears the SDK parameters, reports a dismiss event and drops the router's listeners.
 */
package com.melvavik.payments.sdk.screens.core

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.data.result.PaymentResultInfo.ResultCode
import com.melvavik.payments.sdk.data.result.PaymentResultInfo.ResultKeys
import com.melvavik.payments.sdk.databinding.ActivityRefundBinding
import com.melvavik.payments.sdk.presentation.ViewState
import com.melvavik.payments.sdk.presentation.binding.transaction.ReceiptBinding
import com.melvavik.payments.sdk.presentation.printing.PrintViewModel
import com.melvavik.payments.sdk.presentation.receipt.ReceiptViewModel
import com.melvavik.payments.sdk.presentation.refund.RefundViewModel
import com.melvavik.payments.sdk.presentation.router.RefundRouter
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import com.melvavik.payments.sdk.screens.error.data.ErrorBinding
import com.melvavik.payments.sdk.screens.error.data.ErrorType
import com.melvavik.payments.sdk.screens.error.data.ReceiptErrorType
import com.melvavik.shared.data.api.refund.RefundInfo
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class RefundActivity : BaseActivity() {

    /**
     * Nullable so onDestroy can drop the view hierarchy; every access uses safe calls and does
     * nothing once it is cleared.
     */
    private var dataBinding: ActivityRefundBinding? = null

    /**
     * The router is created with this activity as its parameter, so it can swap screens and finish
     * this activity.
     */
    val router: RefundRouter by inject { parametersOf(this) }

    private val refundViewModel: RefundViewModel by viewModel()
    private val trackingViewModel: EventTrackingViewModel by viewModel()
    private val receiptViewModel: ReceiptViewModel by viewModel()
    private val printViewModel: PrintViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The orientation lock depends on a boolean resource, so devices with a different resource
        // set can leave rotation free.
        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        dataBinding = ActivityRefundBinding.inflate(layoutInflater)
        setContentView(dataBinding?.root)

        // On the print screen, cancel only notifies the listener. Elsewhere it also returns the
        // SDK's refund result to the caller, with the cancelled message and the ERROR_CANCELLED
        // code.
        dataBinding?.cancelButton?.setOnClickListener {
            if (router.isInPrintScreen()) {
                cancelListener?.onCancel()
            } else {
                cancelListener?.onCancel()
                val intent = Intent()
                val txResult = YocoSDK.getRefundResult()
                txResult.errorMessage = getString(R.string.cancelled_error_message)
                intent.putExtra(ResultKeys.Transaction, txResult)
                router.finish(ResultCode.ERROR_CANCELLED, intent)
            }
        }

        trackingViewModel.trackEvent(TrackingHelper.EventType.REFUND_REQUESTED, TrackingHelper.FlowType.REFUND, null)
        printViewModel.checkPrinter()

        addGlobalObservers()
        // The refund view model is added after the global observers, so it receives lifecycle
        // callbacks after the receipt and print view models.
        lifecycle.addObserver(refundViewModel)
    }

    override fun onPause() {
        super.onPause()
        // Observers are cleared only when the activity is really finishing, not on a pause that
        // leaves it alive.
        if (this.isFinishing) {
            removeGlobalObservers()
        }
    }

    override fun onBackPressed() {
        // Back does nothing on screens the router marks as blocking. On the root screen it closes
        // the activity; anywhere else it steps back one screen.
        if (!router.isInBlockBackScreen()) {
            if (router.isInRootScreen()) {
                finish()
            } else {
                router.back()
            }
        }
    }

    override fun finish() {
        super.finish()
        YocoSDK.clearParameters()
        trackingViewModel.trackEvent(TrackingHelper.EventType.SDK_DISMISS, TrackingHelper.FlowType.REFUND, null)
        router.clearListeners()
    }

    private fun addGlobalObservers() {
        addReceiptObserver()

        lifecycle.addObserver(receiptViewModel)
        lifecycle.addObserver(printViewModel)
    }

    private fun removeGlobalObservers() {
        receiptViewModel.clearObservers()
        printViewModel.clearObservers()
    }

    private fun addReceiptObserver() {
        // Each branch acts only when the state carries data, so a null state or a state without
        // data changes nothing.
        receiptViewModel.receiptResult.observe(this) { data: ViewState<ReceiptBinding>? ->
            if (data == null) return@observe
            when (data.status) {
                ViewState.Status.LOADING -> if (data.data != null) {
                    router.showReceiptProgress()
                }
                ViewState.Status.SUCCESS -> if (data.data != null) {
                    // The refund state is read once, at the moment the receipt succeeds. A stored
                    // refund error leads back to error_info. A missing state or one with no error
                    // leads to refund_complete.
                    val refundResult: ViewState<RefundInfo>? = refundViewModel.refunded().value

                    if (refundResult?.error != null) {
                        router.back(R.id.error_info)
                    } else {
                        router.back(R.id.refund_complete)
                    }
                }
                // A failed receipt shows the error screen with the receipt error type FAILED.
                ViewState.Status.ERROR -> if (data.data != null) {
                    val errorBinding = ErrorBinding()
                    errorBinding.type = ErrorType.ReceiptError(ReceiptErrorType.FAILED)
                    router.showError(errorBinding)
                }
                else -> {}
            }
        }
    }

    fun showCancelButton(show: Boolean) {
        dataBinding?.cancelButton?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        dataBinding = null
    }
}
