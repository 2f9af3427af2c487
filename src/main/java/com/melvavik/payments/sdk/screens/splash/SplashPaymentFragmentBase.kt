/*
 * Runs the checks that must pass before a payment can start, in a fixed chain: authentication,
 * then location providers, then, for card payments, Bluetooth, a paired terminal and finally the
 * last connected terminal. At each failing step it sends the user to a matching screen through the
 * router. Each step observes a result stream on an activity-scoped view model and triggers the
 * call that feeds that stream, so the chain moves forward only inside observer callbacks. Cash
 * payments skip the terminal steps and either show the receipt or finish with the payment result.
 * Because the view models belong to the activity, flags such as `transactionStarted` persist after
 * this screen is left.
 */
package com.melvavik.payments.sdk.screens.splash

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.modules.transaction.enums.PaymentType
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.common.BaseFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.data.result.PaymentResultInfo.ResultCode
import com.melvavik.payments.sdk.data.result.PaymentResultInfo.ResultKeys
import com.melvavik.payments.sdk.databinding.FragmentSplashBinding
import com.melvavik.payments.sdk.presentation.ViewState
import com.melvavik.payments.sdk.presentation.auth.AuthenticationViewModel
import com.melvavik.payments.sdk.presentation.bluetooth.BluetoothViewModel
import com.melvavik.payments.sdk.presentation.router.PaymentRouter
import com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel
import com.melvavik.payments.sdk.screens.error.data.ErrorBinding
import com.melvavik.payments.sdk.screens.error.data.ErrorType
import com.melvavik.payments.sdk.screens.error.data.TransactionErrorType
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType
import com.melvavik.shared.data.terminal.connectedStates
import com.melvavik.shared.extensions.TAG
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import pub.devrel.easypermissions.EasyPermissions
import timber.log.Timber

/**
 * Open so that a subclass can override `locationServicesAvailable`. It implements the
 * EasyPermissions callbacks so that a granted permission restarts the chain from the location
 * step.
 */
open class SplashPaymentFragmentBase :
    BaseFragment<PaymentRouter>(),
    EasyPermissions.PermissionCallbacks {
    /**
     * Used as the tag for the `Logger` error calls in the location check.
     */
    private val TAG: String = "SplashPaymentFragmentBase"

    /**
     * Each view model is obtained through Koin with activity scope, so other fragments of the same
     * activity share its instance and state.
     */
    val authenticationViewModel: AuthenticationViewModel by activityViewModel()
    private val bluetoothViewModel: BluetoothViewModel by activityViewModel()
    private val transactionViewModel: TransactionViewModel by activityViewModel()
    val terminalViewModel: TerminalViewModel by activityViewModel()
    private val trackingViewModel: EventTrackingViewModel by activityViewModel()

    /**
     * Set in `onCreateView` and cleared in `onDestroyView`, so the fragment does not keep the view
     * hierarchy once its view is destroyed.
     */
    private var dataBinding: FragmentSplashBinding? = null
    private var fromError = false

    override val screenName: TrackingHelper.ScreenName
        get() = TrackingHelper.ScreenName.TRANSACTION

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // `inflate` is called with the general `ViewDataBinding` type and then cast to the
        // generated binding for `fragment_splash`.
        dataBinding = DataBindingUtil.inflate<ViewDataBinding>(inflater, R.layout.fragment_splash, container, false) as FragmentSplashBinding
        // Binds data-binding expressions to the view's lifecycle rather than the fragment's, so
        // their updates stop when the view is destroyed.
        dataBinding?.lifecycleOwner = viewLifecycleOwner
        return dataBinding?.root
    }

    private fun showOfflineError() {
        // Sends the user to the error screen with an OFFLINE transaction error tagged as a card
        // payment.
        router.showError(
            ErrorBinding().apply {
                type = ErrorType.TransactionError(TransactionErrorType.OFFLINE, PaymentType.CARD)
            },
        )
    }

    /**
     * The `transactionStarted` guard stops repeated Bluetooth emissions from starting a second
     * transaction. The terminal state is cleared before the transaction starts, and nothing starts
     * when the SDK reports no internet.
     */
    fun startTransaction() {
        if (!transactionViewModel.transactionStarted) {
            if (YocoSDK.isInternetReachable) {
                terminalViewModel.clearTerminalState()
                transactionViewModel.startTransaction(requireActivity())
            } else {
                showOfflineError()
            }
        }
    }

    override fun init() {
        // The `from_error` value defaults to false both when the key is absent and when the
        // fragment has no arguments.
        fromError = arguments?.getBoolean("from_error", false) ?: false
        // authentication flow
        authenticationViewModel.isAuthenticated()
        addAuthenticationObserver()
    }

    private fun addAuthenticationObserver() {
        authenticationViewModel.authenticated().observe(viewLifecycleOwner) { state ->
            state ?: return@observe
            // Only SUCCESS states with non-null data move the chain on; every other status is
            // ignored, and the screen stays as it is.
            when (state.status) {
                ViewState.Status.SUCCESS ->
                    state.data?.let { isAuthenticated ->
                        Timber.tag(TAG()).d("Step 1 Result: isAuthenticated $isAuthenticated -> Yes: [Check Bluetooth Enabled] | No: [Show Login]")
                        // If authenticated then check if location services are available
                        if (isAuthenticated) {
                            validateLocationServicesAvailability()
                        } else {
                            router.showLogin()
                        }
                    }

                else -> {}
            }
        }
    }

    private fun validateLocationServicesAvailability() {
        // When the fragment has no context, for example after it is detached, the method does
        // nothing and the chain stops here.
        context?.apply {
            val manager = this.getSystemService(Context.LOCATION_SERVICE) as LocationManager

            var gpsEnabled = false
            var networkEnabled = false

            // Each provider is queried in its own try block, so a failure on one still lets the
            // other be checked, and a provider that throws counts as disabled. For example, with
            // GPS off and network on, the code still proceeds to `locationServicesAvailable`.
            try {
                gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            } catch (e: Exception) {
                Logger.e(TAG, "GPS_PROVIDER not enabled " + e.message)
            }
            try {
                networkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            } catch (e: Exception) {
                Logger.e(TAG, "NETWORK_PROVIDER not enabled " + e.message)
            }

            if (!gpsEnabled && !networkEnabled) {
                router.showLocationInstruction()
            } else {
                locationServicesAvailable()
            }
        }
    }

    /**
     * Reached either from the location check or from a granted permission. The payment type
     * compared here comes from the SDK's data enums, not the imported `PaymentType` used by the
     * offline error. A payment type that is neither CARD nor CASH leads to no action.
     */
    open fun locationServicesAvailable() {
        authenticationViewModel.validateAuthentication()
        if (YocoSDK.paymentType == com.melvavik.payments.sdk.data.enums.PaymentType.CARD) {
            // The observer is registered before the check is requested, so the Bluetooth result is
            // handled by `addBluetoothEnabledObserver`.
            addBluetoothEnabledObserver()
            bluetoothViewModel.isBluetoothEnabled()
        } else if (YocoSDK.paymentType == com.melvavik.payments.sdk.data.enums.PaymentType.CASH) {
            // Cash flow: when the payment params carry a receipt delegate the receipt screen is
            // shown; otherwise the screen finishes with SUCCESSFUL and puts the SDK's payment
            // result under the `Transaction` key.
            if (YocoSDK.paymentParams?.receiptDelegate != null) {
                router.showReceipt()
            } else {
                router.finish(
                    ResultCode.SUCCESSFUL,
                    Intent().apply {
                        putExtra(
                            ResultKeys.Transaction,
                            YocoSDK.getPaymentResult(),
                        )
                    },
                )
            }
        }
    }

    private fun addBluetoothEnabledObserver() {
        bluetoothViewModel.bluetoothEnabled().observe(viewLifecycleOwner) { state ->
            state ?: return@observe
            when (state.status) {
                ViewState.Status.SUCCESS ->
                    state.data?.let { isBluetoothEnabled ->
                        // If bluetooth is not enable, show the instruction screen to enable bluetooth
                        Timber.tag(TAG()).d("Step 3 Result: isBluetoothEnabled $isBluetoothEnabled -> Yes: [Check Paired Device] | No: [Show Terminal Instruction]")
                        // When Bluetooth is on, the transaction is started before the terminal is
                        // found, so terminal lookup runs alongside it. `startTransaction` itself
                        // may decline because of its started or offline checks.
                        if (isBluetoothEnabled) {
                            // Start transaction only when bluetooth is enabled
                            startTransaction()
                            addPairedDeviceObserver()
                            // check for paired device
                            terminalViewModel.checkForPairedDevice()
                        } else {
                            router.showBluetoothInstruction()
                        }
                    }

                else -> {}
            }
        }
    }

    fun addPairedDeviceObserver() {
        terminalViewModel.pairedDevice().observe(viewLifecycleOwner) { state ->
            state ?: return@observe
            when (state.status) {
                ViewState.Status.SUCCESS ->
                    state.data?.let { hasPairedDevice ->
                        Timber.tag(TAG()).d("Step 4 Result: hasPairedDevice $hasPairedDevice -> Yes: [Observe paired device] | No: [Check Last Connected Device]")
                        // Decision at this step: no paired device and a stored terminal error
                        // leads to terminal selection; no paired device and no error leads to the
                        // last-connected lookup; a paired device leads to watching the terminal
                        // state.
                        if (!hasPairedDevice) {
                            if (terminalViewModel.hasTerminalError) {
                                Timber.tag(TAG()).d("Step 4.1 Result: No paired terminal & stored terminal has error - show terminal selection")
                                router.showTerminalSelection()
                            } else {
                                Timber.tag(TAG()).d("Step 4.2 Result: No paired terminal & check for last connected terminal")
                                // check for last connected device
                                addLastConnectedDeviceObserver()
                                terminalViewModel.checkForLastConnectedDevice()
                            }
                        } else {
                            Timber.tag(TAG()).d("Step 4.3 Result: There's a paired terminal, add terminal observer")
                            addTerminalObserver()
                        }
                    }

                else -> {}
            }
        }
    }

    private fun addLastConnectedDeviceObserver() {
        terminalViewModel.lastConnectedDevice().observe(viewLifecycleOwner) { state ->
            state ?: return@observe
            when (state.status) {
                ViewState.Status.SUCCESS ->
                    state.data.let { terminalInfo ->
                        if (terminalInfo != null) {
                            Timber.tag(TAG()).d("Step 5 Result: hasLastConnectedDevice $terminalInfo -> Yes: [Check Terminal] | No: [Should Show Terminal Selection]")
                            val terminalAddress = terminalInfo.address
                            val terminalBrand = terminalInfo.manufacturer?.name
                            val terminalAllocated = terminalInfo.isAllocated
                            val terminalType = terminalInfo.terminalType
                            val connectionType = terminalInfo.connectionType
                            val serialNumber = terminalInfo.serialNumber

                            // Both an address and a manufacturer name are required to reconnect;
                            // if either is missing, the user is sent back to terminal selection.
                            if (terminalAddress == null || terminalBrand == null) {
                                // Show the terminal selection screen incase the terminal brand or address does not exist
                                Timber.tag(TAG()).d("Step 5.1.2 Terminal does exist, but info is incorrect so show pairing instruction")
                                router.showTerminalSelection()
                            } else {
                                Timber.tag(TAG()).d("Step 5.1.1 Terminal does exist, show connecting screen")
                                // The stored type string replaces the view model's terminal type
                                // only when it is non-blank; otherwise the current value is kept.
                                terminalViewModel.terminalType =
                                    if (!terminalType.isNullOrBlank()) TerminalType.tryValueOf(terminalType) else terminalViewModel.terminalType
                                // A terminal found this way is always passed on as paired and as
                                // coming from a saved terminal.
                                router.showTerminalConnection(
                                    serialNumber = serialNumber,
                                    address = terminalAddress,
                                    manufacturer = terminalBrand,
                                    isAllocated = terminalAllocated,
                                    isPaired = true,
                                    fromSavedTerminal = true,
                                    terminalType = terminalType,
                                    connectionType = connectionType,
                                )
                            }
                        } else {
                            Timber.tag(TAG()).d("Step 5.2 Terminal does NOT exist, show terminal selection")
                            router.showTerminalSelection()
                        }
                    }

                else -> {}
            }
        }
    }

    private fun addTerminalObserver() {
        terminalViewModel.getTerminal().observe(viewLifecycleOwner) { state ->
            state ?: return@observe
            when (state.status) {
                ViewState.Status.SUCCESS -> {
                    state.data?.let {
                        // When the terminal is in one of the connected states, this observer only
                        // logs; it does no routing.
                        if (it.state.connectedStates()) {
                            Timber.tag(TAG()).d("Step 4.1 Result: Has connected device")
                            Timber.tag(TAG()).d("Step 6 Result: Is there a terminal update needed on this device? -> Yes: [Show Updating] | " +
                                "No: [Show Start Transaction]")
                        }
                    }
                }

                else -> {}
            }
        }
    }

    override fun onPermissionsGranted(
        requestCode: Int,
        perms: MutableList<String>,
    ) {
        // Any granted permission restarts the chain from the location step onward; `requestCode`
        // and `perms` are not checked.
        locationServicesAvailable()
    }

    /**
     * A denial takes no action, so the user stays on this screen.
     */
    override fun onPermissionsDenied(
        requestCode: Int,
        perms: MutableList<String>,
    ) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after `super.onDestroyView()`, matching the null assignment the binding field
        // relies on.
        dataBinding = null
    }
}
