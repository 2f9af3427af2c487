/*
 * Shows a receipt fragment in an activity whose action-bar back arrow logs a tracking event and
 * then closes it. Dependencies come from the SDK's Koin instance. onCreate sets up the action bar
 * and sets isRefund from the SDK's transaction type, which the back handler later reads to pick
 * the flow type.
 */
package com.melvavik.payments.sdk.screens.core

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.data.enums.TransactionType
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import com.melvavik.payments.sdk.screens.receipt.ReceiptViewFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.Koin
import org.koin.core.component.KoinComponent

class ViewReceiptActivity : AppCompatActivity(), KoinComponent {

    // Dependencies are resolved from the SDK's own Koin instance
    override fun getKoin(): Koin = YocoSDK.koinService.getKoin()

    private val trackingViewModel: EventTrackingViewModel by viewModel()
    /**
     * Set in onCreate; picks the REFUND or CHARGE flow for the back-press event.
     */
    var isRefund = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_view_receipt)
        supportActionBar?.show()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.paymentsSdk_view_receipt_label)

        // With no else branch, this when compiles only while GOODS and REFUND cover every
        // TransactionType value.
        isRefund = when (YocoSDK.transactionType) {
            TransactionType.GOODS -> false
            TransactionType.REFUND -> true
        }
    }

    override fun onAttachFragment(fragment: Fragment) {
        if (fragment is ReceiptViewFragment) {
            // Passes the launching intent's extras unchanged, so the fragment sees whatever extras
            // started this activity.
            fragment.arguments = intent.extras
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Uses "Back" as the button name when the item has no title.
            trackingViewModel.trackEvent(
                TrackingHelper.EventType.BUTTON_PRESSED,
                if (isRefund) TrackingHelper.FlowType.REFUND else TrackingHelper.FlowType.CHARGE,
                TrackingHelper.ScreenName.TRANSACTION_VIEW_RECEIPT,
                mapOf(TrackingHelper.appendButtonName(item.title?.toString() ?: "Back"))
            )
            finish()
        }
        // Runs even after finish, so the home press still reaches the default handling.
        return super.onOptionsItemSelected(item)
    }
}
