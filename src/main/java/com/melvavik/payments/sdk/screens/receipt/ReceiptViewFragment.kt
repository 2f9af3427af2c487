/*
 * Shows a receipt as HTML in the layout's WebView. The HTML comes from the "html_receipt"
 * argument, or from YocoSDK.receiptData when that argument is absent. Before any view exists,
 * onAttach sets isRefund from the SDK's transaction type and sends a screen-view event with the
 * refund or charge flow. The view binding lives from onCreateView to onDestroyView, and showData
 * only touches the WebView while it is set.
 */
package com.melvavik.payments.sdk.screens.receipt

import android.content.Context
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings

import androidx.databinding.DataBindingUtil

import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.common.BaseFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.data.enums.TransactionType
import com.melvavik.payments.sdk.databinding.FragmentHtmlReceiptBinding
import com.melvavik.payments.sdk.presentation.router.PaymentRouter
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel

import org.koin.androidx.viewmodel.ext.android.activityViewModel

class ReceiptViewFragment : BaseFragment<PaymentRouter>() {
    /**
     * Every use goes through safe calls, so showData does nothing while this is null.
     */
    private var dataBinding: FragmentHtmlReceiptBinding? = null
    var isRefund: Boolean = false
    private val trackingViewModel: EventTrackingViewModel by activityViewModel()
    /**
     * Holds the last HTML passed to showData, before encoding.
     */
    private var html: String = ""

    override val screenName get() = TrackingHelper.ScreenName.VIEW_RECEIPT

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dataBinding = DataBindingUtil.inflate<FragmentHtmlReceiptBinding>(
            inflater,
            R.layout.fragment_html_receipt,
            container,
            false
        ) as FragmentHtmlReceiptBinding
        dataBinding?.lifecycleOwner = viewLifecycleOwner
        return dataBinding?.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // GOODS maps to false and REFUND to true, so only a refund transaction selects the refund
        // flow below.
        isRefund = when (YocoSDK.transactionType) {
            TransactionType.GOODS -> false
            TransactionType.REFUND -> true
        }
        trackingViewModel.trackEvent(
            TrackingHelper.EventType.SCREEN_VIEW,
            if (isRefund) TrackingHelper.FlowType.REFUND else TrackingHelper.FlowType.CHARGE,
            TrackingHelper.ScreenName.TRANSACTION_VIEW_RECEIPT
        )
    }

    override fun init() {
        // getString falls back to receiptData when the key is missing, and the elvis operator
        // covers a null arguments bundle.
        showData((arguments?.getString("html_receipt", YocoSDK.receiptData) ?: YocoSDK.receiptData).toString())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs the same lookup as init, so each call reloads the WebView with the same receipt.
        showData((arguments?.getString("html_receipt", YocoSDK.receiptData) ?: YocoSDK.receiptData).toString())
    }

    internal fun showData(data: String) {
        html = data
        // Scale 1, together with the wide viewport and overview mode below, makes the page zoom
        // out to fit its full width.
        dataBinding?.htmlText?.setInitialScale(1)
        dataBinding?.htmlText?.settings?.defaultZoom = WebSettings.ZoomDensity.FAR
        dataBinding?.htmlText?.settings?.javaScriptEnabled = true
        dataBinding?.htmlText?.settings?.loadWithOverviewMode = true
        dataBinding?.htmlText?.settings?.useWideViewPort = true
        // The receipt HTML is passed base64-encoded so special characters survive loadData
        val encoded = Base64.encodeToString(html.toByteArray(), Base64.NO_PADDING)
        dataBinding?.htmlText?.loadData(encoded, "text/html", "base64")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding so the fragment does not keep the destroyed view hierarchy.
        dataBinding = null
    }
}
