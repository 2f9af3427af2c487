/*
 * Hosts the screen that shows the last transaction's result. Navigation goes through a router
 * built with this activity, and state goes through activity-scoped view models. onCreate inflates
 * the layout, registers the receipt observer and the lifecycle observers, then checks the printer,
 * wires the cancel button and tracks a shown event. Receipt state changes drive the router:
 * progress, a return to the error or completion screen, or a receipt failure screen. When the
 * activity is finishing, onPause clears the view-model observers, and finish clears the SDK
 * parameters and router listeners.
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
import com.melvavik.payments.sdk.databinding.ActivityLastTransactionResultBinding
import com.melvavik.payments.sdk.presentation.ViewState
import com.melvavik.payments.sdk.presentation.auth.AuthenticationViewModel
import com.melvavik.payments.sdk.presentation.printing.PrintViewModel
import com.melvavik.payments.sdk.presentation.receipt.ReceiptViewModel
import com.melvavik.payments.sdk.presentation.router.LastTransactionResultRouter
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel
import com.melvavik.payments.sdk.screens.error.data.ErrorBinding
import com.melvavik.payments.sdk.screens.error.data.ErrorType
import com.melvavik.payments.sdk.screens.error.data.ReceiptErrorType
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class LastTransactionResultActivity : BaseActivity() {

    //Koin Injection
    val router: LastTransactionResultRouter by inject { parametersOf(this) }

    /**
     * The receipt and print view models are also registered as lifecycle observers in
     * addGlobalObservers.
     */
    private val authenticationViewModel: AuthenticationViewModel by viewModel()
    private val transactionViewModel: TransactionViewModel by viewModel()
    private val trackingViewModel: EventTrackingViewModel by viewModel()
    private val receiptViewModel: ReceiptViewModel by viewModel()
    private val printViewModel: PrintViewModel by viewModel()


    /**
     * Nullable so onDestroy can drop it, which is why every access uses a safe call.
     */
    private var dataBinding: ActivityLastTransactionResultBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (resources.getBoolean(R.bool.portrait_only)) {
            // Lock to portrait on devices configured as portrait-only
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        dataBinding = ActivityLastTransactionResultBinding.inflate(layoutInflater)
        setContentView(dataBinding?.root)

        addGlobalObservers()

        printViewModel.checkPrinter()

        // On the print screen, cancel only notifies the cancel listener and the activity stays
        // open. Anywhere else it also ends the activity with ERROR_CANCELLED.
        dataBinding?.cancelButton?.setOnClickListener {
            if (router.isInPrintScreen()) {
                cancelListener?.onCancel()
            } else {
                cancelListener?.onCancel()
                router.finish(ResultCode.ERROR_CANCELLED, Intent().apply {
                    // errorMessage is set on the object that getPaymentResult returns, and that
                    // object is put into the intent as the Transaction extra.
                    YocoSDK.getPaymentResult().apply {
                        errorMessage = getString(R.string.cancelled_error_message)
                        putExtra(ResultKeys.Transaction, this)
                    }
                })
            }
        }

        trackingViewModel.trackEvent(
            TrackingHelper.EventType.LAST_TRANSACTION_RESULT_SHOWN,
            TrackingHelper.FlowType.LAST_TRANSACTION,
            null
        )
    }

    override fun onPause() {
        super.onPause()
        // Observers are cleared only when the activity is really finishing, so a plain pause
        // leaves them registered.
        if (isFinishing) {
            removeGlobalObservers()
        }
    }


    override fun onSupportNavigateUp(): Boolean {
        return router.navigationUp()
    }

    /**
     * Checks run in order: a screen that blocks back ignores the press, the root screen finishes
     * the activity, and any other screen is popped by the router.
     */
    override fun onBackPressed() {
        if (router.isInBlockBackScreen()) {
            return
        }

        if (router.isInRootScreen()) {
            finish()
        } else {
            router.back()
        }
    }

    /**
     * Calls that reach this finish, including the one from onBackPressed at the root screen, also
     * reset the YocoSDK parameters and the router listeners.
     */
    override fun finish() {
        super.finish()
        YocoSDK.clearParameters()
        router.clearListeners()
    }

    private fun addGlobalObservers() {
        addReceiptObserver()

        //Lifecycle aware observers
        lifecycle.addObserver(receiptViewModel)
        lifecycle.addObserver(printViewModel)
    }

    private fun removeGlobalObservers() {
        transactionViewModel.clearObservers()
        receiptViewModel.clearObservers()
        printViewModel.clearObservers()
    }

    fun showCancelButton(show: Boolean) {
        // GONE rather than INVISIBLE, so the hidden button takes no layout space.
        dataBinding?.cancelButton?.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun addReceiptObserver() {
        // Bound to this activity's lifecycle, so updates arrive only while it is active.
        receiptViewModel.receiptResult.observe(this) { receipt ->
            receipt?.let {
                when (receipt.status) {
                    ViewState.Status.LOADING -> {
                        // A LOADING state with null data is ignored, so no progress screen
                        // appears.
                        if (it.data != null) {
                            router.showReceiptProgress()
                        }
                    }

                    ViewState.Status.SUCCESS -> {
                        it.data?.let {
                            // The current transaction state picks the return target. With a
                            // non-null error it goes back to error_info, and otherwise to
                            // transaction_complete.
                            val transactionViewStateResult = transactionViewModel.transaction.value
                            if (transactionViewStateResult?.error != null) {
                                router.back(
                                    fragmentId = R.id.error_info
                                )
                            }

                            else {
                                router.back(
                                    fragmentId = R.id.transaction_complete
                                )
                            }
                        }
                    }

                    ViewState.Status.ERROR -> {
                        // As with LOADING, the receipt failure screen is shown only when the state
                        // carries data.
                        if (it.data != null) {
                            router.showError(
                                ErrorBinding().apply {
                                    type = ErrorType.ReceiptError(
                                        ReceiptErrorType.FAILED
                                    )
                                }
                            )
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the binding reference so the activity no longer points at the destroyed view tree.
        dataBinding = null
    }
}
