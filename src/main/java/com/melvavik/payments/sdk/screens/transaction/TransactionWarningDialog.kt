/*
 * Shows a bottom sheet during a charge that lets the user either cancel the transaction or
 * continue it. The layout is bound to the TransactionViewModel shared with the activity. Screen
 * views and button presses are reported through the shared EventTrackingViewModel. Cancel asks
 * YocoSDK to cancel and routes to the processing screen, while continue pops back and restores the
 * activity's cancel button based on whether the current transaction is abortable. The binding
 * exists only between onCreateView and onDestroyView, and init uses safe calls on it, so it wires
 * no buttons while the binding is null.
 */
package com.melvavik.payments.sdk.screens.transaction

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.common.BottomSheetBaseFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.EventType
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.FlowType
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.ScreenName
import com.melvavik.payments.sdk.databinding.FragmentTransactionWarningBinding
import com.melvavik.payments.sdk.presentation.router.TransactionRouter
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel
import com.melvavik.payments.sdk.screens.core.PaymentActivity
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class TransactionWarningDialog : BottomSheetBaseFragment<TransactionRouter>() {

    override val screenName: ScreenName get() {
        return ScreenName.TRANSACTION_WARNING
    }

    /**
     * Scoped to the host activity, so this reads the same transaction state as the other screens
     * of that activity.
     */
    private val transactionViewModel: TransactionViewModel by activityViewModel()
    private val trackingViewModel: EventTrackingViewModel by activityViewModel()

    private var dataBinding: FragmentTransactionWarningBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dataBinding = DataBindingUtil.inflate<FragmentTransactionWarningBinding>(
            inflater,
            R.layout.fragment_transaction_warning,
            container,
            true
        ) as FragmentTransactionWarningBinding
        return dataBinding?.let {
            // Using the view lifecycle lets LiveData-backed bindings update while the view exists
            // and stop when it is destroyed.
            it.lifecycleOwner = viewLifecycleOwner
            it.viewModel = transactionViewModel
            it.root
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Once shown, the sheet is forced fully expanded and its frame background is removed,
            // so only the inflated layout's own background is visible.
            setOnShowListener {
                val dialog = it as BottomSheetDialog
                // Get the bottom sheet view
                val bottomSheet =
                    dialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
                if (bottomSheet != null) {
                    // Set the state to fully expanded
                    BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
                    // Clear the sheet's background
                    bottomSheet.background = null
                }
            }
            setStyle(STYLE_NO_FRAME, R.style.TransulcentBottomSheetDialogTheme)
        }
    }

    override fun init() {

        dataBinding?.cancelButton?.setOnClickListener {
            trackingViewModel.trackEvent(
                EventType.BUTTON_PRESSED, FlowType.CHARGE, screenName,
                mapOf(TrackingHelper.appendButtonName(getString(R.string.paymentsSdk_cancel_button)))
            )
            // Cancellation is requested first, and then the processing screen is shown to follow
            // the outcome.
            YocoSDK.cancelTransaction()
            router.showProcessingTransaction()
        }

        dataBinding?.continueButton?.setOnClickListener {
            trackingViewModel.trackEvent(
                EventType.BUTTON_PRESSED, FlowType.CHARGE, screenName,
                mapOf(TrackingHelper.appendButtonName(dataBinding?.continueButton?.text.toString()))
            )
            // The comparison with true makes a missing transaction or missing data hide the cancel
            // button; for example, a null transaction value gives false.
            router.back()
            (activity as PaymentActivity).showCancelButton(
                transactionViewModel.transaction.value?.data?.isAbortable == true
            )
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Recorded on attach rather than on view creation, so each attach logs exactly one screen
        // view.
        trackingViewModel.trackEvent(EventType.SCREEN_VIEW, FlowType.CHARGE, screenName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not retained.
        dataBinding = null
    }
}
