/*
 * Hosts the print screens under ActivityPrintBinding, with an injected router that receives this
 * activity as its parameter. printViewModel watches the activity lifecycle from onCreate and has
 * its observers cleared once the activity is finishing. finish clears the SDK parameters, tracks a
 * dismiss event and drops the router's listeners; back on the root screen calls it directly.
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
import com.melvavik.payments.sdk.databinding.ActivityPrintBinding
import com.melvavik.payments.sdk.presentation.printing.PrintViewModel
import com.melvavik.payments.sdk.presentation.router.PrintRouter
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * The print flow (print_nav_graph in printHost): splash, login when needed, then printing the
 * receipt of YocoSDK.printParams. Finishes with 1 and PRINT_RESULT when printed, 4 when cancelled.
 */
class PrintActivity : BaseActivity() {

    /**
     * Nullable so onDestroy can release the views; readers go through ?. and do nothing once it is
     * null.
     */
    private var dataBinding: ActivityPrintBinding? = null

    val router: PrintRouter by inject { parametersOf(this) }

    private val trackingViewModel: EventTrackingViewModel by viewModel()
    private val printViewModel: PrintViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        dataBinding = ActivityPrintBinding.inflate(layoutInflater)
        setContentView(dataBinding?.root)

        dataBinding?.cancelButton?.setOnClickListener {
            // cancelListener hears first, then the router finishes with ERROR_CANCELLED and an
            // Intent with no extras.
            cancelListener?.onCancel()
            router.finish(ResultCode.ERROR_CANCELLED, Intent())
        }

        // Runs on every onCreate, so a recreated activity tracks PRINT_START again.
        trackingViewModel.trackEvent(TrackingHelper.EventType.PRINT_START, TrackingHelper.FlowType.PRINTING, null)
        lifecycle.addObserver(printViewModel)
    }

    override fun onPause() {
        super.onPause()
        if (this.isFinishing) {
            // Only when finishing, so a pause the user returns from keeps printViewModel's
            // observers.
            printViewModel.clearObservers()
        }
    }

    override fun onBackPressed() {
        // Back does nothing while printing; on the first screen it closes the flow.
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
        trackingViewModel.trackEvent(TrackingHelper.EventType.SDK_DISMISS, TrackingHelper.FlowType.PRINTING, null)
        router.clearListeners()
    }

    fun showCancelButton(show: Boolean) {
        // GONE, not INVISIBLE, so the layout gives the button's space back.
        dataBinding?.cancelButton?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        dataBinding = null
    }
}
