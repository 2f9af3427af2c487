/*
 * Runs the splash screen's startup checks as a chain in which each check starts only after the
 * previous one reports success: authentication, then Bluetooth enabled, then paired device, then
 * either the current terminal or the last connected device. Each step observes a view model result
 * and either routes through the router (login, Bluetooth instructions, terminal selection,
 * terminal connection) or starts the next check. The three view models are activity-scoped, so
 * their results and fields such as terminalType are shared with other screens of the same
 * activity. All observers use the view lifecycle, so they stop receiving updates once the view is
 * destroyed.
 */
package com.melvavik.payments.sdk.screens.splash

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.common.BaseFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.databinding.FragmentSplashBinding
import com.melvavik.payments.sdk.presentation.ViewState
import com.melvavik.payments.sdk.presentation.auth.AuthenticationViewModel
import com.melvavik.payments.sdk.presentation.bluetooth.BluetoothViewModel
import com.melvavik.payments.sdk.presentation.router.TerminalRouter
import com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType
import com.melvavik.shared.data.terminal.connectedStates
import com.melvavik.shared.extensions.TAG
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import timber.log.Timber

internal class SplashPairingFragment : BaseFragment<TerminalRouter>() {
    override val screenName: TrackingHelper.ScreenName
        get() = TrackingHelper.ScreenName.PAIRING

    // Data binding variable used to communicate directly with views.
    private var dataBinding: FragmentSplashBinding? = null

    // Variables for injection automatically passed to us by Koin.
    private val authenticationViewModel by activityViewModel<AuthenticationViewModel>()
    private val bluetoothViewModel by activityViewModel<BluetoothViewModel>()
    private val terminalViewModel by activityViewModel<TerminalViewModel>()

    private var fromError: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false so the fragment manager adds the view; the cast throws if the
        // layout does not produce a FragmentSplashBinding.
        dataBinding = DataBindingUtil.inflate<ViewDataBinding>(
            inflater, R.layout.fragment_splash, container, false
        ) as FragmentSplashBinding

        dataBinding?.apply {
            // Ties binding expression updates to the view lifecycle rather than the fragment's, so
            // they stop after onDestroyView.
            lifecycleOwner = viewLifecycleOwner
        }

        return dataBinding?.root
    }

    /**
     * Needs an existing view, because every observer registered from here uses viewLifecycleOwner.
     */
    override fun init() {
        // A missing bundle and a missing key both give false.
        fromError = arguments?.getBoolean("from_error", false) ?: false

        authenticationViewModel.isAuthenticated()
        addAuthenticationObserver()
    }

    private fun addAuthenticationObserver() {
        authenticationViewModel.authenticated().observe(viewLifecycleOwner) {
            // A null result and any status other than SUCCESS are ignored, so the screen stays as
            // it is until a success arrives.
            when (it?.status) {
                ViewState.Status.SUCCESS -> {
                    // A success without data ends this emission without routing anywhere.
                    val isAuthenticated = it.data ?: return@observe

                    Timber.tag(TAG()).d(
                        "Step 1 Result: isAuthenticated $isAuthenticated -> Yes: [Check Bluetooth Enabled] | No: [Show Login]"
                    )

                    if (isAuthenticated) {
                        // Its result is not observed here; the Bluetooth check starts right away
                        // without waiting for it.
                        authenticationViewModel
                            .validateAuthentication()
                        // The observer is registered before the check is triggered, so the check's
                        // result has an observer waiting for it.
                        addBluetoothEnabledObserver()
                        bluetoothViewModel.isBluetoothEnabled()
                    } else {
                        this.router.showLogin()
                    }
                }
                else -> {
                }
            }
        }
    }

    private fun addBluetoothEnabledObserver() {
        bluetoothViewModel.bluetoothEnabled().observe(viewLifecycleOwner) {
            when (it?.status) {
                ViewState.Status.SUCCESS -> {
                    val isBluetoothEnabled = it.data ?: return@observe

                    Timber.tag(TAG()).d(
                        "Step 3 Result: isBluetoothEnabled $isBluetoothEnabled " +
                            "-> Yes: [Check Paired Device] | No: [Show Terminal Instruction]"
                    )

                    if (isBluetoothEnabled) {
                        addPairedDeviceObserver()
                        terminalViewModel
                            .checkForPairedDevice()
                    } else {
                        this.router.showBluetoothInstruction()
                    }
                }
                else -> Unit
            }
        }
    }

    private fun addPairedDeviceObserver() {
        terminalViewModel.pairedDevice().observe(viewLifecycleOwner) {
            when (it?.status) {
                ViewState.Status.SUCCESS -> {
                    val hasPairedDevice = it.data ?: return@observe

                    Timber.tag(TAG()).d(
                        "Step 4 Result: hasPairedDevice $hasPairedDevice -> No: [Check Last Connected Device]"
                    )

                    // Routing: no paired device with a recorded terminal error goes to selection;
                    // no paired device without an error looks up the last connected device; a
                    // paired device goes on to observe the terminal.
                    if (!hasPairedDevice) {
                        if (terminalViewModel.hasTerminalError) {
                            router.showTerminalSelection()
                        } else {
                            addLastConnectedDeviceObserver()
                            terminalViewModel
                                .checkForLastConnectedDevice()
                        }
                    } else {
                        // No check is triggered here; the observer reads whatever getTerminal
                        // already provides.
                        addTerminalObserver()
                    }
                }
                else -> {
                }
            }
        }
    }

    private fun addLastConnectedDeviceObserver() {
        terminalViewModel.lastConnectedDevice().observe(viewLifecycleOwner) {
            when (it?.status) {
                ViewState.Status.SUCCESS -> {
                    // Unlike the other steps, null data is meaningful here: it means there is no
                    // saved device, which leads to terminal selection.
                    val lastConnectedDevice = it.data

                    if (lastConnectedDevice != null) {
                        Timber.tag(TAG()).d(
                            "Step 5 Result: hasLastConnectedDevice $lastConnectedDevice" +
                                " -> Yes: [Check Terminal] | No: [Should Show Terminal Selection]"
                        )

                        // The device address is what the connection screen receives as address,
                        // while serialNumber is passed separately and may be null.
                        val terminalSerialNumber = lastConnectedDevice.address
                        val terminalName = lastConnectedDevice.manufacturer?.name
                        val terminalTypeStr = lastConnectedDevice.terminalType
                        val connectionTypeStr = lastConnectedDevice.connectionType
                        val serialNumber = lastConnectedDevice.serialNumber

                        // Address and manufacturer name must both be present. For example, a saved
                        // device with an address but no manufacturer goes to terminal selection
                        // instead.
                        if (terminalSerialNumber != null && terminalName != null) {
                            Timber.tag(TAG()).d(
                                "Step 5.1 A Terminal does exist, show pairing connection"
                            )
                            terminalViewModel.apply {
                                // Only a non-blank type string replaces the shared terminalType;
                                // null or blank keeps the view model's current value.
                                this.terminalType = if (!terminalTypeStr.isNullOrBlank()) {
                                    TerminalType.tryValueOf(terminalTypeStr)
                                } else {
                                    this.terminalType
                                }
                            }

                            // isPaired and fromSavedTerminal are always true on this path, and the
                            // raw type strings are passed along with the parsed type already set
                            // on the view model.
                            router.showTerminalConnection(
                                serialNumber =serialNumber,
                                address = terminalSerialNumber,
                                manufacturer = terminalName,
                                isAllocated = lastConnectedDevice.isAllocated,
                                isPaired = true,
                                fromSavedTerminal = true,
                                terminalType = terminalTypeStr,
                                connectionType = connectionTypeStr,
                            )
                        } else {
                            Timber.tag(TAG()).d(
                                "Step 5.1 B Terminal does exist, but info is incorrect so show pairing instruction"
                            )

                            router.showTerminalSelection()
                        }
                    } else {
                        router.showTerminalSelection()
                    }
                }
                else -> {
                    // Non-success results are ignored, as in the earlier steps.
                    Unit
                }
            }
        }
    }

    private fun addTerminalObserver() {
        terminalViewModel.getTerminal().observe(viewLifecycleOwner) {
            when (it?.status) {
                ViewState.Status.SUCCESS -> {
                    val terminal = it.data ?: return@observe
                    // This observer only logs; it does not navigate in either case.
                    if (terminal.state.connectedStates()) {
                        Timber.tag(TAG()).d("Step 4.1 Result: Has connected device")
                        Timber.tag(TAG()).d(
                            "Step 6 Result: Is there a terminal update needed on this device? -> " +
                                "Yes: [Show Updating] | No: [Show Start Transaction]"
                        )
                    }
                }
                else -> Unit
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment keeps no reference to the destroyed view hierarchy; it
        // stays null until onCreateView runs again.
        dataBinding = null
    }
}
