/*
 * Shows a non-cancelable dialog that lists EMV application names taken from the fragment
 * arguments. Tapping a row passes that row's index to the transaction view model, tracks the
 * selection and routes back. The cancel button tracks the press and shows the transaction warning.
 * onCreateView sets the binding and the items, which init then reads. The binding is cleared in
 * onDestroyView.
 */
package com.melvavik.payments.sdk.screens.transaction

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.common.DialogBaseFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.databinding.FragmentEmvAppSelectionBinding
import com.melvavik.payments.sdk.presentation.router.TransactionRouter
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class EmvAppSelectionFragment :
    DialogBaseFragment<TransactionRouter>() {

    /**
     * Set in onCreateView and nulled in onDestroyView; the ?. calls in init do nothing while it is
     * null.
     */
    private var dataBinding: FragmentEmvAppSelectionBinding? = null

    /**
     * If the arguments hold no such string array, this is never assigned, and reading it in init
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var items: Array<String>

    private val transactionViewModel: TransactionViewModel by activityViewModel()
    private val trackingViewModel: EventTrackingViewModel by activityViewModel()
    override val screenName: TrackingHelper.ScreenName get() =
        TrackingHelper.ScreenName.TRANSACTION_APPLICATION_SELECTION

    override fun init() {
        // Each row inflates item_emv and writes its string into the view with id type.
        val adapter = ArrayAdapter(requireContext(), R.layout.item_emv, R.id.type, items)

        dataBinding?.selectionList?.let { selectionList ->
            selectionList.adapter = adapter
            selectionList.setOnItemClickListener { _, _, position, _ ->
                transactionViewModel.selectEMVApplication(position)
                trackingViewModel.trackEvent(
                    eventName = TrackingHelper.EventType.APPLICATION_SELECTED,
                    flowType = TrackingHelper.FlowType.CHARGE,
                    screenName = screenName
                )
                router.back()
            }
        }

        dataBinding?.cancelButton?.setOnClickListener {
            // getString needs the fragment to be attached to a context, so the tracking and
            // routing run only while it is added.
            if (isAdded) {
                trackingViewModel.trackEvent(
                    eventName = TrackingHelper.EventType.BUTTON_PRESSED,
                    flowType = TrackingHelper.FlowType.CHARGE,
                    screenName = screenName,
                    additionalProps = mapOf(
                        TrackingHelper.appendButtonName(getString(R.string.paymentsSdk_cancel_button))
                    )
                )
                router.showTransactionWarning()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The generic inflate result is cast to the binding class generated for this layout, which
        // gives typed access to selectionList and cancelButton.
        dataBinding = DataBindingUtil.inflate<ViewDataBinding>(
            inflater,
            R.layout.fragment_emv_app_selection,
            container,
            false
        ) as FragmentEmvAppSelectionBinding
        arguments?.getStringArray(" emv_apps")?.let { items = it }

        // Back presses and outside touches do not dismiss the dialog, so the user must pick an
        // application or press cancel.
        isCancelable = false

        dataBinding?.run {
            lifecycleOwner = viewLifecycleOwner
            // Returning from inside run exits onCreateView, so the null return below is reached
            // only when the binding is null.
            return dataBinding?.root
        }
        return null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The screen view is tracked on attach, before the view is created.
        trackingViewModel.trackEvent(
            eventName = TrackingHelper.EventType.SCREEN_VIEW,
            flowType = TrackingHelper.FlowType.CHARGE,
            screenName = screenName
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference stops the fragment from holding the destroyed view hierarchy.
        dataBinding = null
    }
}
