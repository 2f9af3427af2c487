/*
 * Runs the charge flow's signature screen, where the cardholder draws a signature and confirms it.
 * Pressing done takes the bitmap from the signature view, hands it to the transaction view model
 * and also stores it on YocoSDK.signature. The screen then waits on the shared transaction state
 * and asks the router for the processing screen once that state reports a signature submission in
 * progress. Callbacks from SignatureView turn the done and clear buttons on and off. The host
 * activity sends cancel requests here, and they open a warning screen.
 */
package com.melvavik.payments.sdk.screens.transaction

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.common.BaseFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.EventType
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.FlowType
import com.melvavik.payments.sdk.databinding.FragmentTransactionSignatureBinding
import com.melvavik.payments.sdk.extensions.isNeoTouch
import com.melvavik.payments.sdk.presentation.ViewState
import com.melvavik.payments.sdk.presentation.binding.transaction.TransactionBinding
import com.melvavik.payments.sdk.presentation.binding.transaction.isSubmittingSignature
import com.melvavik.payments.sdk.presentation.router.TransactionRouter
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel
import com.melvavik.payments.sdk.screens.core.BaseActivity
import com.melvavik.payments.sdk.screens.core.listeners.OnCancelListener
import com.melvavik.payments.sdk.screens.transaction.views.SignatureView
import org.koin.androidx.viewmodel.ext.android.activityViewModel

internal class TransactionSignatureFragment : BaseFragment<TransactionRouter>(), SignatureView.OnSignedListener, OnCancelListener {

    override val screenName: TrackingHelper.ScreenName get() = TrackingHelper.ScreenName.TRANSACTION_SIGNATURE

    /**
     * activityViewModel scopes both view models to the host activity, so this screen observes the
     * same transaction state as the flow's other screens.
     */
    private val transactionViewModel: TransactionViewModel by activityViewModel()
    private val trackingViewModel: EventTrackingViewModel by activityViewModel()

    /**
     * Set only from onCreateView until onDestroyView, and read with safe calls everywhere, so
     * clicks or callbacks after the view is gone do nothing.
     */
    private var dataBinding: FragmentTransactionSignatureBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dataBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_transaction_signature, container, false) as FragmentTransactionSignatureBinding
        return dataBinding?.let {
            // Ties the layout's bindings to the view lifecycle rather than the fragment's, so they
            // stop when the view is torn down.
            it.lifecycleOwner = viewLifecycleOwner
            it.root
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        trackingViewModel.trackEvent(EventType.SCREEN_VIEW, FlowType.CHARGE, screenName)

        // Registering as the activity's cancel listener routes its cancel action to onCancel; any
        // host that is not a BaseActivity throws.
        when (context) {
            is BaseActivity -> context.cancelListener = this
            else -> throw RuntimeException(requireContext().toString())
        }
    }


    override fun init() {
        // If the binding is null when this runs, none of the listeners are wired.
        dataBinding?.clearButton?.setOnClickListener {
            dataBinding?.signatureView?.clear()
        }

        dataBinding?.doneButton?.setOnClickListener {
            trackingViewModel.trackEvent(
                TrackingHelper.EventType.BUTTON_PRESSED,
                FlowType.CHARGE,
                screenName,
                mapOf(TrackingHelper.appendButtonName(dataBinding?.doneButton?.text.toString()))
            )

            // A null bitmap submits nothing, but the press has already been tracked.
            dataBinding?.signatureView?.signatureBitmap?.let {
                transactionViewModel.submitSignature(it)
                YocoSDK.signature = it
            }
        }

        dataBinding?.signatureView?.setOnSignedListener(this)

        // Only a SUCCESS state whose data is a TransactionBinding with isSubmittingSignature set
        // moves to processing; every other status is ignored.
        transactionViewModel.transaction.observe(
            viewLifecycleOwner,
            Observer { viewState ->
                viewState?.let {
                    when(it.status) {
                        ViewState.Status.SUCCESS -> {
                            (it.data as? TransactionBinding)?.let {
                                if (it.isSubmittingSignature) router.showProcessingTransaction()
                            }
                        }
                        else -> {

                        }
                    }
                }
            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()

        dataBinding?.signatureView?.setOnSignedListener(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        dataBinding = null
    }

    override fun onStartSigning() {

    }

    override fun onSigned() {
        dataBinding?.doneButton?.isEnabled = true
        dataBinding?.clearButton?.isEnabled = true

        // On NeoTouch devices the clear button is also shown only while a signature exists.
        if (requireContext().isNeoTouch()) {
            dataBinding?.clearButton?.visibility = View.VISIBLE
        }
    }

    override fun onClear() {
        dataBinding?.doneButton?.isEnabled = false
        dataBinding?.clearButton?.isEnabled = false

        if (requireContext().isNeoTouch()) {
            dataBinding?.clearButton?.visibility = View.GONE
        }
    }

    override fun onCancel() {
        // getString and the router need an attached fragment, and the activity may forward cancel
        // after detach.
        if (isAdded) {
            trackingViewModel.trackEvent(EventType.BUTTON_PRESSED, FlowType.CHARGE, screenName, mapOf(
                TrackingHelper.appendButtonName(getString(R.string.paymentsSdk_cancel_button))
            ))
            router.showTransactionWarning()
        }

    }
}
