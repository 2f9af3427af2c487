/*
 * Configures the shared receipt screen for refunds by fixing the refund flow type, the done-button
 * event and the refund flag. It reports a failed or success screen name depending on fromError. On
 * attach it takes the receipt delegate from YocoSDK.refundParams.
 */
package com.melvavik.payments.sdk.screens.receipt

import android.content.Context
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.EventType
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.FlowType

class ReceiptRefundFragment : ReceiptBaseFragment() {
    override val trackingFlowType: FlowType
        get() = FlowType.REFUND
    override val trackingDoneButtonPressed: EventType
        get() = EventType.BUTTON_PRESSED
    override val screenName get() =
        if (fromError) TrackingHelper.ScreenName.REFUND_RECEIPT_FAILED
        else TrackingHelper.ScreenName.REFUND_RECEIPT_SUCCESS

    override val isRefund = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Set after super.onAttach; becomes null when either refundParams or its receiptDelegate
        // is absent.
        delegate = YocoSDK.refundParams?.receiptDelegate
    }
}
