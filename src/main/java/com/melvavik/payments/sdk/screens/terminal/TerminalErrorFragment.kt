/*
 * Shows a terminal error in the pairing flow and turns its buttons into tracking events and router
 * calls. onCreateView binds the fragment's error to the inflated layout, onCreate logs a screen
 * view, and init wires the retry and alternate buttons before clearing terminal state on the view
 * model. Retry picks its route from the terminal error type: finish, terminal list, reconnection
 * or splash. Each tracking call here uses the pairing flow.
 */
package com.melvavik.payments.sdk.screens.terminal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.EventType
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.FlowType
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.ScreenName
import com.melvavik.payments.sdk.databinding.FragmentTransactionErrorBinding
import com.melvavik.payments.sdk.presentation.router.TerminalRouter
import com.melvavik.payments.sdk.screens.error.ErrorFragment
import com.melvavik.payments.sdk.screens.error.data.ErrorType
import com.melvavik.payments.sdk.screens.error.data.TerminalErrorType
import com.melvavik.payments.sdk.screens.error.data.eventScreenName

internal class TerminalErrorFragment : ErrorFragment<FragmentTransactionErrorBinding, TerminalRouter>() {

    /**
     * Computed on each read, so the tracked screen name follows the error currently held rather
     * than one fixed at construction.
     */
    override val screenName: ScreenName get() {
        return error.eventScreenName
    }

    /**
     * Cancel only records the press and navigates nowhere itself; getString needs an attached
     * fragment, hence the isAdded guard. The local screenName holds the button label, so
     * this.screenName is needed for the screen.
     */
    override fun onCancel() {
        if (isAdded) {
            val screenName = getString(R.string.paymentsSdk_cancel_button)
            trackingViewModel.trackEvent(
                EventType.BUTTON_PRESSED,
                FlowType.PAIRING,
                this.screenName,
                mapOf(TrackingHelper.appendButtonName(screenName)),
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view; the
        // generic result is cast to the concrete binding.
        dataBinding = DataBindingUtil.inflate<ViewDataBinding>(
            inflater,
            R.layout.fragment_transaction_error,
            container,
            false,
        ) as FragmentTransactionErrorBinding
        // Tying the binding to viewLifecycleOwner limits bound updates to the view's lifetime; if
        // dataBinding is null the fragment returns no view.
        return dataBinding?.apply {
            lifecycleOwner = viewLifecycleOwner
            error = this@TerminalErrorFragment.error
        }?.root
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate, so one screen view is logged per fragment creation, not per view
        // creation.
        trackingViewModel.trackEvent(EventType.SCREEN_VIEW, flowType = FlowType.PAIRING, screenName = screenName)
    }

    override fun init() {
        // The button text is read at click time, so the tracked name matches the label shown.
        dataBinding?.retryButton?.setOnClickListener {
            trackingViewModel.trackEvent(
                eventName = EventType.BUTTON_PRESSED,
                flowType = FlowType.PAIRING,
                screenName = screenName,
                additionalProps = mapOf(
                    TrackingHelper.appendButtonName(dataBinding?.retryButton?.text.toString()),
                ),
            )
            // Copying to a local lets the when smart-cast it to ErrorType.TerminalError, which a
            // property read would not allow.
            val type = error.type
            when (type) {
                is ErrorType.TerminalError -> {
                    if (type.type == TerminalErrorType.ALLOCATION) {
                        // Allocation failures end the flow through onDismiss and router.finish.
                        onDismiss()
                    } else if (type.type == TerminalErrorType.NO_TERMINALS_FOUND) {
                        // Returns to the list for the view model's current terminal type.
                        router.showTerminalList(terminalViewModel.terminalType)
                    } else if (type.type == TerminalErrorType.TERMINAL_CONNECTION || type.type == TerminalErrorType.CLOUD_TERMINAL_CONNECTION) {
                        // With no selected terminal the click only logs the tracking event.
                        terminalViewModel.selectedTerminal.value?.let {
                            // Without a known manufacturer there is nothing to reconnect to
                            val manufacturer = it.manufacturer?.name ?: return@let
                            // isPaired reduces to `it.isPaired || manufacturer == GARDAZO`, so a
                            // GARDAZO terminal is always passed as paired. For example,
                            // isPaired=false with GARDAZO gives true, while isPaired=false with
                            // another manufacturer gives false.
                            router.showTerminalConnection(
                                serialNumber = it.serialNumber,
                                address = it.address,
                                manufacturer = manufacturer,
                                isAllocated = it.isAllocated,
                                isPaired = !((!it.isPaired && !(manufacturer == Manufacturer.GARDAZO.name))),
                                terminalType = it.type?.name,
                                connectionType = it.connectionType,
                            )
                        }
                    } else {
                        // Unmatched terminal error types fall back exactly like non-terminal
                        // errors below: flag the error, then show the splash.
                        terminalViewModel.hasTerminalError = true
                        router.showSplash()
                    }
                }

                else -> {
                    terminalViewModel.hasTerminalError = true
                    router.showSplash()
                }
            }
        }

        dataBinding?.alternateActionButton?.setOnClickListener {
            // Uses error.eventScreenName directly, the same value the screenName getter returns.
            trackingViewModel.trackEvent(
                eventName = EventType.BUTTON_PRESSED,
                flowType = FlowType.PAIRING,
                screenName = error.eventScreenName,
                additionalProps = mapOf(
                    TrackingHelper.appendButtonName(dataBinding?.alternateActionButton?.text.toString()),
                ),
            )
            router.showTerminalSelection(true)
        }

        // Runs once when init runs, after both listeners are set, not on each click.
        terminalViewModel.clearTerminalState()
    }

    /**
     * Also reached from retry on an allocation error.
     */
    override fun onDismiss() {
        router.finish()
    }
}
