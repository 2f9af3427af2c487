/*
 * Shows the receipt progress layout through data binding and reports it to tracking under a screen
 * name and flow type chosen from the router's runtime type. A LastTransactionResultRouter maps to
 * the last-transaction values, a RefundRouter to the refund values, and any other router to the
 * charge/transaction values. The screen-view event is sent from onAttach. The binding is kept only
 * for the lifetime of the view, and the view models are taken from the host activity.
 */
package com.melvavik.payments.sdk.screens.receipt

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.common.BaseFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.databinding.FragmentReceiptProgressBinding
import com.melvavik.payments.sdk.presentation.receipt.ReceiptViewModel
import com.melvavik.payments.sdk.presentation.router.LastTransactionResultRouter
import com.melvavik.payments.sdk.presentation.router.RefundRouter
import com.melvavik.payments.sdk.presentation.router.Router
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class ReceiptProgressFragment<ARouter : Router> : BaseFragment<ARouter>() {
    /**
     * The branches are checked in order, so any router that is neither of the two named types
     * falls through to the transaction progress name.
     */
    override val screenName: TrackingHelper.ScreenName get() = when (router) {
        is LastTransactionResultRouter -> TrackingHelper.ScreenName.LAST_TRANSACTION_RECEIPT_PROGRESS
        is RefundRouter -> TrackingHelper.ScreenName.REFUND_RECEIPT_PROGRESS
        else -> TrackingHelper.ScreenName.TRANSACTION_RECEIPT_PROGRESS
    }

    /*
    Dependency injection.
     */
    protected val trackingViewModel by activityViewModel<EventTrackingViewModel>()
    /**
     * Scoped to the activity, so this is the same ReceiptViewModel instance that other fragments
     * in that activity receive.
     */
    protected val receiptViewModel by activityViewModel<ReceiptViewModel>()

    /**
     * Nullable because it only holds a value between onCreateView and onDestroyView.
     */
    protected var dataBinding: FragmentReceiptProgressBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned root view to the
        // container itself.
        dataBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_receipt_progress,
            container,
            false
        ) as FragmentReceiptProgressBinding
        return dataBinding?.apply {
            // Binding to the view lifecycle rather than the fragment stops bound observers once
            // the view is destroyed.
            lifecycleOwner = viewLifecycleOwner
        }?.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs before the view is created, so the event fires once per attach, not each
        // time the view is recreated.
        trackingViewModel.trackEvent(
            TrackingHelper.EventType.SCREEN_VIEW,
            flowType = when (router) {
                is LastTransactionResultRouter -> TrackingHelper.FlowType.LAST_TRANSACTION
                is RefundRouter -> TrackingHelper.FlowType.REFUND
                else -> TrackingHelper.FlowType.CHARGE
            },
            screenName = screenName
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding keeps the destroyed view hierarchy from being held while the
        // fragment itself lives on, for example in the back stack.
        dataBinding = null
    }

    override fun init() {
    }
}
