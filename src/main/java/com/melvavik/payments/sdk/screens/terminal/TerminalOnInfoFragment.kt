/*
 * Runs the pairing-flow screen where the user confirms the card terminal is switched on, then
 * chooses the next route from the terminal type held in the activity-scoped TerminalViewModel.
 * onCreateView builds the binding, onAttach logs the screen view and registers this fragment as
 * the host activity's cancel listener, and init reads the "terminal_type" argument and wires the
 * button. If init runs while dataBinding is null, the button gets no click listener. onDetach and
 * onDestroyView undo the listener and binding set up earlier.
 */
package com.melvavik.payments.sdk.screens.terminal

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.common.BaseFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.databinding.FragmentTerminalOnInfoBinding
import com.melvavik.payments.sdk.presentation.ViewState
import com.melvavik.payments.sdk.presentation.router.TerminalRouter
import com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import com.melvavik.payments.sdk.screens.core.BaseActivity
import com.melvavik.payments.sdk.screens.core.listeners.OnCancelListener
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType
import com.melvavik.shared.data.terminal.ConnectedTerminalInfo
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class TerminalOnInfoFragment : BaseFragment<TerminalRouter>(), OnCancelListener {
    //region dependencies
    private val terminalViewModel: TerminalViewModel by activityViewModel()
    private val trackingViewModel: EventTrackingViewModel by activityViewModel()
    //endregion

    //region binding
    private var dataBinding: FragmentTerminalOnInfoBinding? = null
    //endregion

    //region lifecycle methods
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dataBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_terminal_on_info,
            container,
            false
        )
        dataBinding?.let {
            // Binding to viewLifecycleOwner stops LiveData updates to the layout once the view is
            // destroyed, even while the fragment stays alive.
            it.lifecycleOwner = viewLifecycleOwner
            it.viewModel = terminalViewModel
        }
        return dataBinding?.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The screen view is logged on attach, before any view exists, so it is logged once per
        // attach and not on each view recreation.
        trackingViewModel.trackEvent(
            eventName = TrackingHelper.EventType.SCREEN_VIEW,
            flowType = TrackingHelper.FlowType.PAIRING,
            screenName = screenName
        )

        // A host that is not a BaseActivity fails fast, with the host context as the exception
        // message.
        when (context) {
            is BaseActivity -> context.cancelListener = this
            else -> throw RuntimeException(requireContext().toString())
        }
    }

    //endregion

    //region helper methods
    override val screenName get() = TrackingHelper.ScreenName.TERMINAL_ON

    override fun init() {
        arguments?.run {
            getString("terminal_type")?.let {
                // Assigned only when the argument is present. Otherwise the view model keeps
                // whatever type an earlier screen stored.
                terminalViewModel.terminalType = TerminalType.tryValueOf(it)
            }
        }

        dataBinding?.run {
            cardMachineOnButton.setOnClickListener {
                trackingViewModel.trackEvent(
                    eventName = TrackingHelper.EventType.BUTTON_PRESSED,
                    flowType = TrackingHelper.FlowType.PAIRING,
                    screenName = screenName,
                    additionalProps = mapOf(
                        TrackingHelper.appendButtonName(dataBinding?.cardMachineOnButton?.text.toString())
                    )
                )
                // If the LiveData holds no value or a value that is not a ViewState, device is
                // null and the Miura branches below fall through to the info screen.
                val device =
                    (terminalViewModel.lastConnectedDevice().value as? ViewState<ConnectedTerminalInfo>)?.data
                // Reconnect straight to a previously paired Miura device, otherwise show the terminal info
                when (terminalViewModel.terminalType) {
                    // Bluepad 55 and QPOS Mini always go to the terminal list, whatever device was
                    // last connected.
                    TerminalType.BLUEPAD_55 -> router.showTerminalList(terminalItemType = TerminalType.BLUEPAD_55)
                    TerminalType.QPOS_MINI -> router.showTerminalList(terminalItemType = TerminalType.QPOS_MINI)
                    // Example: a SHUTTLE whose last device is from MIURA and with hasTerminalError
                    // false goes straight to the connection screen. If hasTerminalError is true,
                    // or the device is null or from another manufacturer, the info screen opens
                    // instead.
                    TerminalType.SHUTTLE -> if (!terminalViewModel.hasTerminalError && device?.manufacturer == Manufacturer.MIURA) {
                        connectToTerminal(
                            device,
                            TerminalType.SHUTTLE
                        )
                    } else {
                        router.showTerminalInfo(terminalItemType = TerminalType.SHUTTLE)
                    }
                    TerminalType.PRO_LITE -> if (!terminalViewModel.hasTerminalError && device?.manufacturer == Manufacturer.MIURA) {
                        connectToTerminal(device, TerminalType.PRO_LITE)
                    } else router.showTerminalInfo(terminalItemType = TerminalType.PRO_LITE)
                    TerminalType.M010 ->   if (!terminalViewModel.hasTerminalError && device?.manufacturer == Manufacturer.MIURA) {
                        connectToTerminal(device, TerminalType.M010)
                    } else router.showTerminalInfo(terminalItemType = TerminalType.M010)
                    else -> {}
                }

            }
        }
    }

    /**
     * Navigates only when both manufacturer and address are known. Otherwise the tap has no effect
     * beyond the tracking event already sent. isPaired is passed as true because the device comes
     * from the last connection.
     */
    private fun connectToTerminal(terminal: ConnectedTerminalInfo, terminalType: TerminalType) {
        val manufacturer = terminal.manufacturer?.name
        val address = terminal.address
        if (manufacturer != null && address != null) {
            router.showTerminalConnection(
                address = address,
                manufacturer = manufacturer,
                isAllocated = terminal.isAllocated,
                isPaired = true,
                fromTerminalTypeSelection = terminalType,
                connectionType = terminal.connectionType
            )
        }
    }

    override fun onCancel() {
        // getString needs an attached fragment, so tracking is skipped when the cancel arrives
        // while the fragment is not added.
        if (isAdded)
            trackingViewModel.trackEvent(
                eventName = TrackingHelper.EventType.BUTTON_PRESSED,
                flowType = TrackingHelper.FlowType.PAIRING,
                screenName = screenName,
                additionalProps = mapOf(
                    TrackingHelper.appendButtonName(getString(R.string.paymentsSdk_cancel_button))
                )
            )
    }

    override fun onDetach() {
        super.onDetach()
        (context as? BaseActivity)?.cancelListener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the destroyed view tree.
        dataBinding = null
    }
    //endregion
}
