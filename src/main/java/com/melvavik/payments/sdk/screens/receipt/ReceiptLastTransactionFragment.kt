/*
 * Shows the receipt screen for the last-transaction flow by giving the base fragment fixed refund,
 * flow and button-press tracking values. It takes the receipt delegate from the SDK's payment
 * parameters on attach, and picks the failed or success screen name from fromError.
 */
package com.melvavik.payments.sdk.screens.receipt

import android.content.Context

import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.data.enums.SupportedReceiptType

class ReceiptLastTransactionFragment: ReceiptBaseFragment() {

    override var isRefund: Boolean = false
    override val trackingFlowType: TrackingHelper.FlowType = TrackingHelper.FlowType.LAST_TRANSACTION
    override val trackingDoneButtonPressed: TrackingHelper.EventType = TrackingHelper.EventType.BUTTON_PRESSED

    override val screenName: TrackingHelper.ScreenName get() {
        return if (fromError) {
            TrackingHelper.ScreenName.LAST_TRANSACTION_RECEIPT_FAILED
        } else {
            TrackingHelper.ScreenName.LAST_TRANSACTION_RECEIPT_SUCCESS
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Becomes null when no payment parameters are set, because of the safe call.
        delegate = YocoSDK.paymentParams?.receiptDelegate
    }

    override fun init() {
        super.init()
    }

    override fun onSubmitClicked(type: SupportedReceiptType) {
        super.onSubmitClicked(type)
    }
}
