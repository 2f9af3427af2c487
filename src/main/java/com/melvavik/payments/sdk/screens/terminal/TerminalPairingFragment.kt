/*
 * Shows the terminal pairing info screen and sends its pairing button to the terminal list. The
 * screen is bound to a terminal view model shared with the host activity. onViewCreated copies the
 * optional "terminal_type" argument into that shared view model, so init's click handler hands the
 * same type to the router. Screen views, button presses and cancels are all reported through the
 * shared tracking view model. The fragment registers itself as the activity's cancel listener in
 * onAttach and removes itself in onDetach, while the binding lives only between onCreateView and
 * onDestroyView.
 */
package com.melvavik.payments.sdk.screens.terminal

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.common.BaseFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.databinding.FragmentTerminalInfoBinding
import com.melvavik.payments.sdk.presentation.router.TerminalRouter
import com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import com.melvavik.payments.sdk.screens.core.BaseActivity
import com.melvavik.payments.sdk.screens.core.listeners.OnCancelListener
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class TerminalPairingFragment : BaseFragment<TerminalRouter>(), OnCancelListener {
    override val screenName: TrackingHelper.ScreenName = TrackingHelper.ScreenName.TERMINAL_PAIRING
    private val terminalViewModel by activityViewModel<TerminalViewModel>()
    private val trackingViewModel by activityViewModel<EventTrackingViewModel>()
    private var dataBinding: FragmentTerminalInfoBinding? = null

    /**
     * The argument is applied before the base onViewCreated runs; with no argument the shared view
     * model keeps whatever type it already held.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (arguments?.getString("terminal_type"))?.let { enumString ->
            terminalViewModel.terminalType = TerminalType.tryValueOf(enumString)
        }

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The cast assumes this layout inflates to FragmentTerminalInfoBinding, and using the view
        // lifecycle as owner ties bound observers to the view rather than the fragment.
        dataBinding =
            (DataBindingUtil.inflate<ViewDataBinding>(inflater, R.layout.fragment_terminal_info, container, false) as FragmentTerminalInfoBinding)
                .apply {
                    lifecycleOwner = viewLifecycleOwner
                    viewModel = terminalViewModel
                }
        return dataBinding?.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        trackingViewModel.trackEvent(TrackingHelper.EventType.SCREEN_VIEW, TrackingHelper.FlowType.PAIRING, screenName)
        // Any host other than a BaseActivity fails here, since only that type exposes
        // cancelListener.
        if (context is BaseActivity) {
            context.cancelListener = this
        } else {
            throw RuntimeException(requireContext().toString())
        }
    }

    override fun init() {
        // A null binding leaves the button without a click handler.
        dataBinding?.let {
            it.pairingInfoButton.setOnClickListener {
                trackingViewModel.trackEvent(
                    TrackingHelper.EventType.BUTTON_PRESSED, TrackingHelper.FlowType.PAIRING,
                    screenName,
                    mapOf(TrackingHelper.appendButtonName(dataBinding?.pairingInfoButton?.text.toString()))
                )
                // The type passed is the one taken from the arguments or, failing that, the one
                // already in the shared view model.
                router.showTerminalList(terminalViewModel.terminalType)
            }
        }
    }

    override fun onCancel() {
        // getString needs the fragment attached to a context, so cancels arriving while it is not
        // added are not tracked.
        if (isAdded)
            trackingViewModel.trackEvent(
                TrackingHelper.EventType.BUTTON_PRESSED, TrackingHelper.FlowType.PAIRING,
                screenName,
                mapOf(TrackingHelper.appendButtonName(getString(R.string.paymentsSdk_cancel_button)))
            )
    }

    override fun onDetach() {
        super.onDetach()
        (context as? BaseActivity)?.cancelListener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the binding keeps the fragment from holding destroyed views while it stays
        // alive without a view.
        dataBinding = null
    }
}
