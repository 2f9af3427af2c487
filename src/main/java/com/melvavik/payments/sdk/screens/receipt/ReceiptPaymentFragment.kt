/*
 * Shows the receipt screen after a charge, giving the base fragment charge-specific tracking
 * values and a receipt delegate taken from the SDK's payment parameters on attach. On start,
 * unless the screen came from an error, it reports the completed screen to OnoSDK with a client
 * transaction id. During init it also watches the activity's terminal state and saves the terminal
 * from a successful state.
 */
package com.melvavik.payments.sdk.screens.receipt

import android.content.Context

import com.melvavik.ono.common.OnoSDK
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.data.enums.SupportedReceiptType
import com.melvavik.payments.sdk.presentation.ViewState
import com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class ReceiptPaymentFragment : ReceiptBaseFragment() {

    override var isRefund: Boolean = false
    override val trackingFlowType: TrackingHelper.FlowType = TrackingHelper.FlowType.CHARGE
    override val trackingDoneButtonPressed: TrackingHelper.EventType =
        TrackingHelper.EventType.PAYMENT_APPROVED_BUTTON_PRESSED

    /**
     * Scoped to the activity, so the terminal state is shared with other fragments of the same
     * activity.
     */
    protected val terminalViewModel: TerminalViewModel by activityViewModel()

    override val screenName: TrackingHelper.ScreenName get() {
        return if (fromError) {
            TrackingHelper.ScreenName.TRANSACTION_RECEIPT_FAILED
        } else {
            TrackingHelper.ScreenName.TRANSACTION_RECEIPT_SUCCESS
        }
    }

    override fun onStart() {
        super.onStart()
        if (!fromError) {
            // Fall back to the payment result's id when the card transaction has none
            OnoSDK.completedScreenLoaded(
                transactionViewModel.cardTransaction?.clientTransactionId?.let { clientTransactionId ->
                    clientTransactionId
                } ?: run {
                    // Used when the card transaction is null or has no clientTransactionId.
                    YocoSDK.getPaymentResult().clientTransactionId
                }, true
            )
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        delegate = YocoSDK.paymentParams?.receiptDelegate
    }

    override fun init() {
        super.init()
        with(terminalViewModel) {
            // Bound to the view's lifecycle owner rather than the fragment's, so updates follow
            // the current view.
            getTerminal().observe(viewLifecycleOwner) {
                if (it == null) return@observe

                // Only SUCCESS with non-null data saves the terminal. Null emissions, other
                // statuses and SUCCESS without data are ignored.
                when (it.status) {
                    ViewState.Status.SUCCESS -> {
                        // Save the current terminal
                        it.data?.apply {
                            saveCurrentTerminal(this)
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    override fun onSubmitClicked(type: SupportedReceiptType) {
        super.onSubmitClicked(type)
    }

    override fun onPause() {
        super.onPause()
    }
}
