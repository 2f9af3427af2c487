/*
 * Shows the screen for connecting a card reader and starts connecting it from the fragment
 * arguments. onViewCreated reads those arguments, sets flags on the layout binding, and then asks
 * the activity-scoped TerminalViewModel to auto-allocate, pair or connect. init observes the
 * terminal state: a connecting state followed by a connected state is tracked as a connection and
 * saved. The connectionAttempted and fromSavedTerminal flags live on the shared view model, so
 * other screens of the same activity see them. The binding exists only from onCreateView to
 * onDestroyView.
 */
package com.melvavik.payments.sdk.screens.terminal

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.melvavik.ono.common.modules.terminal.enums.ConnectionType
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.common.BaseFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.databinding.FragmentTerminalConnectBinding
import com.melvavik.payments.sdk.extensions.getDeviceUUID
import com.melvavik.payments.sdk.extensions.getTitle
import com.melvavik.payments.sdk.presentation.ViewState
import com.melvavik.payments.sdk.presentation.binding.terminal.isTerminalConnected
import com.melvavik.payments.sdk.presentation.binding.terminal.isTerminalConnecting
import com.melvavik.payments.sdk.presentation.router.TerminalRouter
import com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import com.melvavik.payments.sdk.screens.error.data.ErrorBinding
import com.melvavik.payments.sdk.screens.error.data.ErrorType
import com.melvavik.payments.sdk.screens.error.data.TerminalErrorType
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class TerminalConnectFragment : BaseFragment<TerminalRouter>() {

    /**
     * Nullable because it is set in onCreateView and cleared in onDestroyView. Every use goes
     * through a safe call, so it does nothing outside the view's lifetime.
     */
    private var dataBinding: FragmentTerminalConnectBinding? = null

    /**
     * Scoped to the activity through Koin, so connectionAttempted, fromSavedTerminal and
     * selectedTerminal are shared with the other screens of that activity.
     */
    private val terminalViewModel: TerminalViewModel by activityViewModel()
    private val trackingViewModel: EventTrackingViewModel by activityViewModel()

    override val screenName: TrackingHelper.ScreenName get() {
        return TrackingHelper.ScreenName.TERMINAL_CONNECTING
    }

    /**
     * Both are filled in onViewCreated: model holds the display title of the parsed terminal
     * model, and serial holds the raw serial-number argument.
     */
    var model: String? = null
    var serial: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dataBinding = DataBindingUtil
            .inflate<FragmentTerminalConnectBinding>(
                inflater,
                R.layout.fragment_terminal_connect,
                container,
                false
            )
            .also {
                // The view lifecycle owner lets LiveData bound in the layout update the views and
                // stop when the view is destroyed.
                it.lifecycleOwner = viewLifecycleOwner
                it.viewModel = terminalViewModel
            }

        return dataBinding?.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Tracking on attach fires the screen view once per attach, before the view exists.
        trackingViewModel.trackEvent(
            TrackingHelper.EventType.SCREEN_VIEW,
            TrackingHelper.FlowType.PAIRING,
            screenName
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Missing arguments fall back to false or null, so a fragment without a bundle starts no
        // connection.
        val isAllocated = arguments?.getBoolean("is_allocated", false) ?: false
        val address = arguments?.getString("address")
        val manufacturer = arguments?.getString("manufacturer")
        val terminalModel =
            arguments?.getString("terminal_type")?.let { TerminalModel.tryValueOf(it) }
        model = terminalModel?.getTitle()
        val serialNumber = arguments?.getString("serial_number")
        serial = serialNumber
        val isPaired = arguments?.getBoolean("is_paired", false) ?: false

        val fromSavedTerminal = arguments?.getBoolean("from_saved_terminal", false) ?: false
        val connectionTypeName = arguments?.getString("connection_type", ConnectionType.BLUETOOTH.name)
        // An absent argument gives BLUETOOTH. A name that is not in ConnectionType makes valueOf
        // throw IllegalArgumentException.
        val connectionType = ConnectionType.valueOf(connectionTypeName ?: ConnectionType.BLUETOOTH.name)

        dataBinding?.isBluetooth = connectionType == ConnectionType.BLUETOOTH

        // True only when neither the selected terminal nor the arguments supply a serial. init
        // later uses it to decide whether to replace the description.
        dataBinding?.isUnknown = terminalViewModel.selectedTerminal.value?.serialNumber == null && serialNumber.isNullOrBlank()
        // With title "X" and serial "123" this shows "X 123". If either value is null or empty,
        // the description is blank.
        dataBinding?.description?.text =
            if (model.isNullOrEmpty() || serialNumber.isNullOrEmpty()) {
                ""
            } else {
                "$model $serialNumber"
            }

        // A connection is started only when both address and manufacturer are present.
        if (address != null && manufacturer != null) {
            terminalViewModel.fromSavedTerminal = fromSavedTerminal
            // A reader that is not paired, not allocated and not from a saved terminal takes the
            // first-setup path. Any other case, for example is_paired=true, connects directly with
            // the serial and model.
            if (!isPaired && !isAllocated && !fromSavedTerminal) {
                // A known serial lets the backend allocate the reader; the allocation observer
                // must be registered first so that its errors reach the router.
                if (serialNumber != null) {
                    observeAutoAllocation()
                    // The tablet resource flag picks the device-type string sent with the
                    // allocation request.
                    val isTablet = context?.resources?.getBoolean(R.bool.isTablet) ?: false
                    terminalViewModel.autoAllocateReader(
                        context.getDeviceUUID(),
                        if (isTablet) "tablet" else "phone",
                        serialNumber,
                        terminalModel,
                        address,
                        manufacturer
                    )
                } else {
                    // A manufacturer name that Manufacturer cannot resolve is treated as requiring
                    // pairing.
                    val isPairingRequired = Manufacturer.valueOrNull(manufacturer)?.requirePairing ?: true
                    if (isPaired.not() && isPairingRequired) {
                        terminalViewModel.pairToTerminal(address, manufacturer)
                    } else {
                        terminalViewModel.connectToTerminal(address, manufacturer, connectionType = connectionType)
                    }
                }
            } else {
                terminalViewModel.connectToTerminal(address, manufacturer, serialNumber, terminalModel, connectionType)
            }
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // Checked on every start, so the tip stays hidden while the shared view model marks a
        // saved-terminal flow.
        if (terminalViewModel.fromSavedTerminal) {
            dataBinding?.showTip = false
        }
    }

    override fun init() {
        dataBinding?.isTablet = resources.getBoolean(R.bool.isTablet)
        // A connecting emission sets connectionAttempted. A later connected emission is tracked,
        // saved and then resets the flag. A terminal that is already connected with no prior
        // connecting emission is therefore neither tracked nor saved.
        terminalViewModel.getTerminal().observe(viewLifecycleOwner) { result ->
            when (result.status) {
                ViewState.Status.SUCCESS -> {
                    result.data?.let { terminal ->
                        if (terminal.isTerminalConnecting()) {
                            terminalViewModel.connectionAttempted = true
                            return@observe
                        }
                        if (terminalViewModel.connectionAttempted && terminal.isTerminalConnected()) {
                            trackingViewModel.trackEvent(
                                TrackingHelper.EventType.TERMINAL_CONNECTED,
                                TrackingHelper.FlowType.PAIRING,
                                screenName,
                                mapOf(
                                    TrackingHelper.appendCardMachineType(terminal.type ?: TerminalType.QPOS_MINI),
                                    TrackingHelper.appendSerialNumber(terminal.serialNumber)
                                )
                            )
                            terminalViewModel.saveCurrentTerminal(terminal)
                            terminalViewModel.connectionAttempted = false
                            // The description is replaced only for a known reader, so an unknown
                            // one keeps its blank text.
                            if (dataBinding?.isUnknown?.not() == true) {
                                dataBinding?.description?.text =
                                    terminalViewModel.selectedTerminal.value?.terminalDescription()
                            }
                            return@observe
                        }
                        // A non-blank connection error after an attempt clears the flag, so a
                        // later connected state is not counted as this attempt.
                        if (terminalViewModel.connectionAttempted && terminal.connectionError.isNullOrBlank().not()) {
                            terminalViewModel.connectionAttempted = false
                        }
                    }
                }
                else -> {}
            }
        }
    }

    // Shows an allocation error when automatic reader allocation fails
    private fun observeAutoAllocation() {
        // Only ERROR is acted on; loading and success emissions are ignored here.
        terminalViewModel.autoAllocateTerminal().observe(viewLifecycleOwner) { allocateTerminalResource ->
            when (allocateTerminalResource.status) {
                ViewState.Status.ERROR -> {
                    router.showError(
                        ErrorBinding().apply {
                            type = ErrorType.TerminalError(TerminalErrorType.ALLOCATION)
                        }
                    )
                }
                else -> {}
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here stops the fragment from holding the destroyed view hierarchy.
        dataBinding = null
    }
}
