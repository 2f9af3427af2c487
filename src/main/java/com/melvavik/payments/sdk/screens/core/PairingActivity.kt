/*
 * Runs the card terminal pairing flow. It asks for permissions, then watches Bluetooth status and
 * terminal state from Koin view models and turns each update into a call on the injected router.
 * Those observers are attached only after every permission is granted, and they are cleared once
 * the activity is finishing. Bluetooth recovery goes from an enable dialog to a countdown timer
 * and then to a system settings dialog. The two flags bluetoothSettingsRequest and isTimerRunning
 * tell the Bluetooth observer that such a user action is pending. Each failure path ends the flow
 * through router.finish with ERROR_PAIRING_FAILED, and finish writes the activity result before
 * the cleanup runs.
 */
package com.melvavik.payments.sdk.screens.core

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import com.melvavik.ono.common.OnoSDK
import com.melvavik.payments.sdk.BuildConfig
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.common.AppConstants
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.EventErrorType
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.EventType
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.FlowType
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.ScreenName
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.appendButtonName
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.appendCardMachineType
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.appendErrorMessage
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.appendErrorType
import com.melvavik.payments.sdk.data.result.PaymentResultInfo.ResultCode
import com.melvavik.payments.sdk.data.result.PaymentResultInfo.ResultKeys
import com.melvavik.payments.sdk.databinding.ActivityPairingBinding
import com.melvavik.payments.sdk.presentation.ViewState
import com.melvavik.payments.sdk.presentation.auth.AuthenticationViewModel
import com.melvavik.payments.sdk.presentation.binding.bluetooth.isBluetoothOff
import com.melvavik.payments.sdk.presentation.binding.bluetooth.isBluetoothOn
import com.melvavik.payments.sdk.presentation.binding.terminal.isTerminalConnected
import com.melvavik.payments.sdk.presentation.binding.terminal.isTerminalUpdating
import com.melvavik.payments.sdk.presentation.bluetooth.BluetoothViewModel
import com.melvavik.payments.sdk.presentation.features.FeatureFlagsViewModel
import com.melvavik.payments.sdk.presentation.router.TerminalRouter
import com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import com.melvavik.payments.sdk.screens.error.data.ErrorBinding
import com.melvavik.payments.sdk.screens.error.data.ErrorType.TerminalError
import com.melvavik.payments.sdk.screens.error.data.TerminalErrorType.BLUETOOTH_OFF
import com.melvavik.payments.sdk.screens.error.data.TerminalErrorType.CLOUD_TERMINAL_CONNECTION
import com.melvavik.payments.sdk.screens.error.data.TerminalErrorType.UPDATE_FAILED
import com.melvavik.payments.sdk.screens.error.data.TerminalErrorType.USER_DISCONNECTED_TERMINAL
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType.BLUEPAD_55
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType.M010
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType.QPOS_MINI
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType.SHUTTLE
import com.melvavik.shared.data.terminal.connectedStates
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import timber.log.Timber

/**
 * The permission request started in onCreate reports back through onPermissionsGranted and
 * onPermissionsDenied, which is why the activity implements the EasyPermissions callbacks.
 */
class PairingActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

    /**
     * Koin builds the router with this activity as its construction parameter. All navigation,
     * error screens and flow endings in this class go through it.
     */
    val router: TerminalRouter by inject { parametersOf(this) }
    private val authenticationViewModel by viewModel<AuthenticationViewModel>()
    private val bluetoothViewModel by viewModel<BluetoothViewModel>()
    private val terminalViewModel by viewModel<TerminalViewModel>()
    private val trackingViewModel by viewModel<EventTrackingViewModel>()
    private val featureFlagsViewModel by viewModel<FeatureFlagsViewModel>()

    private var dataBinding: ActivityPairingBinding? = null
    /**
     * Set when the user comes back from the system Bluetooth settings screen. The next Bluetooth
     * status update consumes it: a success resumes the flow, and an error on the splash route ends
     * the flow.
     */
    private var bluetoothSettingsRequest = false
    /**
     * True while bluetoothTimer counts down. It is raised from the ticks rather than from start(),
     * and cleared when the timer finishes or when a Bluetooth update consumes it.
     */
    private var isTimerRunning = false

    // Waits for Bluetooth to come on before offering the system settings instead
    private val bluetoothTimer = object : CountDownTimer(AppConstants.BLUETOOTH_TIMER_DURATION, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            isTimerRunning = true
        }

        override fun onFinish() {
            isTimerRunning = false
            // If no Bluetooth status has been published yet, the value is null and no dialog
            // appears.
            bluetoothViewModel.getBluetoothStatusValue()?.run {
                if (isBluetoothOff()) {
                    showBluetoothSettingsDialog()
                }
            }
        }
    }
    /**
     * The settings screen's result code is ignored. Coming back only marks the settings request
     * and refreshes the terminal state, so the Bluetooth observer acts on the next status it
     * receives.
     */
    private val bluetoothSettingsResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ ->
            bluetoothSettingsRequest = true
            terminalViewModel.refreshState()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The resource flag decides per configuration whether rotation is locked to portrait.
        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        dataBinding = ActivityPairingBinding.inflate(layoutInflater).apply {
            setContentView(root)
            // The cancel button is nullable in the binding, so layouts without it get no listener.
            // cancelListener is told about the cancel before the router ends the flow.
            cancelButton?.setOnClickListener {
                cancelListener?.onCancel()
                router.finish()
            }
        }
        // No observers are attached here. They wait until onPermissionsGranted confirms the full
        // set.
        requestPermissions()
    }

    override fun onPause() {
        super.onPause()
        // Observers are removed only when the activity is really finishing, so a plain pause keeps
        // them alive, for example while the settings screen is open.
        if (isFinishing) {
            removeGlobalObservers()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        return router.navigationUp()
    }

    override fun onBackPressed() {
        // Screens the router marks as blocking ignore back entirely. At the root screen the
        // activity finishes, which writes the result; on any other screen the router steps back
        // one screen.
        if (!router.isInBlockBackScreen()) {
            if (router.isInRootScreen()) {
                finish()
            } else {
                router.back()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Refreshing on every start makes the terminal observer re-evaluate the current state when
        // the activity becomes visible again.
        terminalViewModel.refreshState()
    }

    override fun finish() {
        // Terminal details are only handed back outside of live builds
        if (BuildConfig.FLAVOR.contains("live")) {
            setResult(Activity.RESULT_OK, Intent())
        } else {
            // When the terminal value or its data is null, no result is set here, so the
            // activity's result stays as it was.
            terminalViewModel.getTerminal().value?.run {
                data?.run {
                    val intent = Intent().apply {
                        putExtra("address", address)
                        putExtra("serialNumber", serialNumber)
                        putExtra("manufacturer", manufacturer?.name)
                        putExtra("model", this@run.type?.name)
                        putExtra("connectionError", connectionError)
                        // The connected flag is computed from the terminal data at finish time, so
                        // it reflects the state at the moment the flow closes.
                        putExtra("connected", isTerminalConnected())
                    }
                    setResult(Activity.RESULT_OK, intent)
                }
            }
        }
        // The result has to be set before super.finish(). Dismissal tracking, listener removal and
        // the SDK cleanup then run after it on every call.
        super.finish()
        trackingViewModel.trackEvent(EventType.SDK_DISMISS, FlowType.PAIRING, null)
        router.clearListeners()
        OnoSDK.cleanUp()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // When the user chose never to be asked again, only the app settings screen can grant the
        // permission. Its return is handled in onActivityResult under DEFAULT_SETTINGS_REQ_CODE.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this)
                .setPositiveButton(getString(R.string.paymentsSdk_settings))
                .setNegativeButton(getString(R.string.common_close_button))
                .build()
                .show()
        } else {
            // On an ordinary denial the flow ends at once. The shared payment result gets the
            // permission error message and is sent back as the Transaction extra with
            // ERROR_PAIRING_FAILED.
            Intent().apply {
                YocoSDK.getPaymentResult().run {
                    errorMessage = getString(R.string.permission_denied_error_message)
                    putExtra(ResultKeys.Transaction, this)
                }
                router.finish(ResultCode.ERROR_PAIRING_FAILED, this)
            }
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // The allow press is tracked before the completeness check, so it is logged even when only
        // part of the set was granted.
        trackingViewModel.trackEvent(
            eventName = EventType.BUTTON_PRESSED,
            flowType = FlowType.CHARGE,
            screenName = ScreenName.LOCATION_PERMISSION,
            additionalProps = mapOf(appendButtonName(getString(R.string.paymentsSdk_allow_button)))
        )
        // Permissions may be granted in parts. Observers start only once hasAllPermissions holds,
        // and a partial grant leaves the flow waiting.
        if (hasAllPermissions(perms)) {
            addGlobalObservers()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the return from the app settings dialog is handled. If any permission from
        // getPermissions() is still missing, the flow ends with the same error as an ordinary
        // denial.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (!EasyPermissions.hasPermissions(this, *getPermissions())) {
                Intent().apply {
                    YocoSDK.getPaymentResult().run {
                        errorMessage = getString(R.string.permission_denied_error_message)
                        putExtra(ResultKeys.Transaction, this)
                    }
                    router.finish(ResultCode.ERROR_PAIRING_FAILED, this)
                }
            }
        }
    }

    /**
     * Adding a lifecycle observer replays the lifecycle events the activity has already reached.
     * The LiveData observers are therefore registered first, so they receive whatever the view
     * models publish in reaction to those callbacks.
     */
    private fun addGlobalObservers() {
        addBluetoothStatusObserver()
        addTerminalObserver()

        lifecycle.addObserver(bluetoothViewModel)
        lifecycle.addObserver(terminalViewModel)
        lifecycle.addObserver(featureFlagsViewModel)
    }

    /**
     * Counterpart to addGlobalObservers, called only from onPause when the activity is finishing.
     */
    private fun removeGlobalObservers() {
        terminalViewModel.clearObservers()
        bluetoothViewModel.clearObservers()
        featureFlagsViewModel.clearObservers()
    }

    private fun addBluetoothStatusObserver() {
        // Observed with this activity as the lifecycle owner, so updates stop once the activity is
        // destroyed.
        bluetoothViewModel.bluetoothStatus.observe(this) { state ->
            state?.run {
                when (status) {
                    ViewState.Status.SUCCESS -> {
                        data?.run {
                            // A success is acted on only while an enable attempt or a settings
                            // return is pending. Both flags and the timer are reset first, so one
                            // update consumes the pending action once. For cloud terminals the
                            // reset still happens, but the screen does not change.
                            if (isTimerRunning || bluetoothSettingsRequest) {
                                bluetoothSettingsRequest = false
                                isTimerRunning = false
                                bluetoothTimer.cancel()
                                if (!terminalViewModel.isCloudTerminal()) {
                                    if (isBluetoothOn()) {
                                        router.showTerminalSelection()
                                    } else {
                                        showTerminalError(ErrorBinding().apply {
                                            type = TerminalError(BLUETOOTH_OFF)
                                        })
                                    }
                                }
                            }
                        }
                    }
                    // Bluetooth errors matter only after authentication, and a null auth value
                    // counts as not authenticated. On the splash route an error ends the flow only
                    // right after a settings return; on any other route the Bluetooth-off error
                    // screen is shown.
                    ViewState.Status.ERROR -> {
                        val isAuthenticated = authenticationViewModel.authenticated().value?.data
                        if (isAuthenticated == true) {
                            if (router.currentRoute == R.id.splash) {
                                if (bluetoothSettingsRequest) {
                                    bluetoothSettingsRequest = false
                                    Intent().apply {
                                        YocoSDK.getPaymentResult().run {
                                            errorMessage =
                                                getString(R.string.bluetooth_not_enabled_error_message)
                                            putExtra(ResultKeys.Transaction, this)
                                        }
                                        router.finish(ResultCode.ERROR_PAIRING_FAILED, this)
                                    }
                                }
                            } else {
                                showTerminalError(ErrorBinding().apply {
                                    type = TerminalError(BLUETOOTH_OFF)
                                })
                            }
                        }
                    }
                    else -> Unit
                }
            }
        }
    }

    private fun addTerminalObserver() {
        terminalViewModel.getTerminal().observe(this) { state ->
            state?.run {
                when (status) {
                    ViewState.Status.SUCCESS -> {
                        data?.run {
                            // Only states in connectedStates lead anywhere. An updating terminal
                            // opens the update screen unless the connected screen is already
                            // current; otherwise a connected terminal opens the connected screen.
                            if ((this.state).connectedStates()) {
                                if (isTerminalUpdating()) {
                                    if (router.currentRoute != R.id.terminal_connected) {
                                        router.showTerminalUpdate()
                                    }
                                } else if (isTerminalConnected()) {
                                    router.showTerminalConnected()
                                }
                            }
                        }
                    }
                    ViewState.Status.ERROR -> {
                        // A missing Bluetooth status counts as off. Terminal errors are then
                        // ignored, and so are errors that arrive while the error screen is already
                        // current.
                        val isBluetoothOn = bluetoothViewModel.getBluetoothStatusValue()?.run {
                            isBluetoothOn()
                        } ?: false
                        if (isBluetoothOn && router.currentRoute != R.id.error_info) {
                            // The order of the branches sets the priority: a flagged terminal
                            // error first, then a reconnect to a saved terminal, then a type
                            // picked from selection, then the fallbacks. Only the first matching
                            // branch runs.
                            when {
                                terminalViewModel.hasTerminalError -> {
                                    trackTerminalError(error = error)
                                    if (terminalViewModel.isCloudTerminal()) {
                                        showTerminalError(ErrorBinding().apply {
                                            type = TerminalError(CLOUD_TERMINAL_CONNECTION)
                                        })
                                    } else {
                                        router.showTroubleshooting(terminalViewModel.getTerminalValue()?.type)
                                    }
                                }
                                // A failed reconnect to a saved terminal is always tracked as
                                // CONNECTING_FAILED and sends the user back to terminal selection.
                                terminalViewModel.fromSavedTerminal -> {
                                    trackTerminalError(
                                        error = error,
                                        action = EventType.CONNECTING_FAILED
                                    )
                                    router.showTerminalSelection(true)
                                }
                                terminalViewModel.fromTerminalTypeSelection != null -> {
                                    trackTerminalError(error = error)
                                    // An UPDATE_FAILED error opens its own error screen. Any other
                                    // error returns to the screen for the chosen type; for
                                    // example, QPOS_MINI goes to the terminal list and M010 goes
                                    // to the info screen.
                                    val isUpdateFailed = error?.type is TerminalError &&
                                            (error?.type as TerminalError).type == UPDATE_FAILED
                                    if (isUpdateFailed) {
                                        error?.let { showTerminalError(it) }
                                    } else {
                                        when (terminalViewModel.fromTerminalTypeSelection) {
                                            QPOS_MINI -> router.showTerminalList(QPOS_MINI)
                                            M010 -> router.showTerminalInfo(M010)
                                            SHUTTLE -> router.showTerminalInfo(SHUTTLE)
                                            BLUEPAD_55 -> router.showTerminalList(BLUEPAD_55)
                                            else -> router.showTerminalSelection(true)
                                        }
                                    }
                                }
                                terminalViewModel.hasTerminalError -> {
                                    if (terminalViewModel.isCloudTerminal()) {
                                        showTerminalError(ErrorBinding().apply {
                                            type = TerminalError(CLOUD_TERMINAL_CONNECTION)
                                        })
                                    } else {
                                        router.showTroubleshooting(terminalViewModel.getTerminalValue()?.type)
                                    }
                                }
                                else -> {
                                    when {
                                        // A disconnect by the user goes straight back to selection
                                        // without being tracked.
                                        error?.type == TerminalError(USER_DISCONNECTED_TERMINAL) -> {
                                            router.showTerminalSelection(true)
                                        }
                                        // Errors while the selection screen or the refund receipt
                                        // is current are neither tracked nor navigated.
                                        router.currentRoute != R.id.terminal_select &&
                                                router.currentRoute != R.id.refund_receipt -> {
                                            trackTerminalError(
                                                error = error,
                                                action = EventType.CONNECTING_FAILED
                                            )
                                            if (terminalViewModel.isCloudTerminal()) {
                                                showTerminalError(ErrorBinding().apply {
                                                    type = TerminalError(CLOUD_TERMINAL_CONNECTION)
                                                })
                                            } else {
                                                router.showTerminalSelection(true)
                                            }
                                        }
                                    }
                                }
                            }
                            // The terminal state is cleared after every error handled here, that
                            // is, whenever Bluetooth is on and the error screen is not current.
                            terminalViewModel.clearTerminalState()
                        }
                    }
                    else -> Unit
                }
            }
        }
    }

    /**
     * Tracks nothing unless the current terminal value has data. Without an explicit action, a
     * paired terminal is logged as CONNECTING_FAILED and an unpaired one as PAIRING_FAILED.
     */
    private fun trackTerminalError(error: ErrorBinding?, action: EventType? = null) {
        terminalViewModel.getTerminal().value?.data?.run {
            val actionName: EventType = action ?: run {
                if (isPaired) {
                    EventType.CONNECTING_FAILED
                } else {
                    EventType.PAIRING_FAILED
                }
            }
            // The properties always carry the TERMINAL error type. The error message and the
            // selected card machine type are added only when they are present.
            val map = mutableMapOf(appendErrorType(EventErrorType.TERMINAL)).apply {
                error?.error?.let {
                    this += appendErrorMessage(it)
                }
                terminalViewModel.fromTerminalTypeSelection?.let {
                    this += appendCardMachineType(it)
                }
            }
            trackingViewModel.trackEvent(
                eventName = actionName,
                flowType = FlowType.PAIRING,
                screenName = null,
                additionalProps = map
            )
        }
    }

    private fun startBluetoothEnabledTimer() {
        bluetoothTimer.start()
    }

    /**
     * Built lazily on first use and then reused, so the isShowing check refers to this single
     * instance. The dialog is not cancelable, so the user has to press one of its two buttons.
     */
    private val bluetoothSettingsDialog: AlertDialog by lazy {
        AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage(getString(R.string.paymentsSdk_bluetooth_settings_prompt))
            .setPositiveButton(getString(R.string.paymentsSdk_settings)) { _, _ ->
                trackingViewModel.trackEvent(
                    eventName = EventType.BUTTON_PRESSED,
                    flowType = FlowType.PAIRING,
                    screenName = ScreenName.BLUETOOTH_SETTINGS,
                    additionalProps = mapOf(appendButtonName(getString(R.string.paymentsSdk_settings)))
                )
                val intent = Intent().apply {
                    action = Settings.ACTION_BLUETOOTH_SETTINGS
                }
                if (this.intent.resolveActivity(packageManager) != null) {
                    // If launching the settings screen fails, the error is logged and handled like
                    // pressing close, which ends the flow.
                    try {
                        bluetoothSettingsResult.launch(intent)
                    } catch (exception: ActivityNotFoundException) {
                        Timber.e(exception)
                        closeBluetoothSettings()
                    }
                } else {
                    closeBluetoothSettings()
                }
            }
            .setNegativeButton(getString(R.string.common_close_button)) { _, _ ->
                closeBluetoothSettings()
            }
            .create()
    }

    private fun showBluetoothSettingsDialog() {
        // Skips a second show and any show on a finishing or destroyed activity. The screen view
        // is tracked only when the dialog actually opens.
        if (!bluetoothSettingsDialog.isShowing && !isFinishing && !isDestroyed) {
            bluetoothSettingsDialog.show()
            trackingViewModel.trackEvent(
                eventName = EventType.SCREEN_VIEW,
                flowType = FlowType.PAIRING,
                screenName = ScreenName.BLUETOOTH_SETTINGS
            )
        }
    }

    /**
     * Shared end path for the settings dialog. It always logs a close press, even when reached
     * after a launch failure, then ends the flow with the Bluetooth not-enabled message.
     */
    private fun closeBluetoothSettings() {
        trackingViewModel.trackEvent(
            eventName = EventType.BUTTON_PRESSED,
            flowType = FlowType.PAIRING,
            screenName = ScreenName.BLUETOOTH_SETTINGS,
            additionalProps = mapOf(appendButtonName(getString(R.string.common_close_button)))
        )
        Intent().apply {
            YocoSDK.getPaymentResult().run {
                errorMessage = getString(R.string.bluetooth_not_enabled_error_message)
                putExtra(ResultKeys.Transaction, this)
            }
            router.finish(ResultCode.ERROR_PAIRING_FAILED, this)
        }
    }

    /**
     * Lazily built single instance, like the settings dialog, and not cancelable either.
     */
    private val bluetoothEnableDialog: AlertDialog by lazy {
        AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage(getString(R.string.paymentsSdk_bluetooth_enable_prompt))
            .setPositiveButton(getString(R.string.paymentsSdk_turn_on)) { _, _ ->
                trackingViewModel.trackEvent(
                    eventName = EventType.BUTTON_PRESSED,
                    flowType = FlowType.PAIRING,
                    screenName = ScreenName.ENABLE_BLUETOOTH,
                    additionalProps = mapOf(appendButtonName(getString(R.string.paymentsSdk_turn_on)))
                )
                // The timer starts right after the enable request. If Bluetooth is still off when
                // it runs out, the settings dialog follows.
                bluetoothViewModel.enableBluetooth()
                startBluetoothEnabledTimer()
            }
            .setNegativeButton(getString(R.string.common_close_button)) { _, _ ->
                trackingViewModel.trackEvent(
                    eventName = EventType.BUTTON_PRESSED,
                    flowType = FlowType.PAIRING,
                    screenName = ScreenName.ENABLE_BLUETOOTH,
                    additionalProps = mapOf(appendButtonName(getString(R.string.common_close_button)))
                )
                Intent().apply {
                    YocoSDK.getPaymentResult().run {
                        errorMessage = getString(R.string.bluetooth_not_enabled_error_message)
                        putExtra(ResultKeys.Transaction, this)
                    }
                    router.finish(ResultCode.ERROR_PAIRING_FAILED, this)
                }
            }
            .create()
    }

    fun showCancelButton(show: Boolean) {
        // Does nothing once the binding has been released in onDestroy, or when the layout has no
        // cancel button.
        dataBinding?.cancelButton?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showBluetoothDialog() {
        // Uses the same guards as the settings dialog: no second show, and no show on a finishing
        // or destroyed activity.
        if (!bluetoothEnableDialog.isShowing && !isFinishing && !isDestroyed) {
            bluetoothEnableDialog.show()
            trackingViewModel.trackEvent(
                eventName = EventType.SCREEN_VIEW,
                flowType = FlowType.PAIRING,
                screenName = ScreenName.ENABLE_BLUETOOTH
            )
        }
    }

    /**
     * These setters record where the connection attempt started. After an error, the terminal
     * observer reads them to choose the next screen.
     */
    fun setConnectingToSavedTerminal(fromSavedTerminal: Boolean) {
        terminalViewModel.fromSavedTerminal = fromSavedTerminal
    }

    fun setConnectingToSavedTerminalFromSelection(fromTerminalSelection: TerminalType?) {
        terminalViewModel.fromTerminalTypeSelection = fromTerminalSelection
    }

    private fun showTerminalError(error: ErrorBinding) {
        router.showError(error)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The binding is released here, so later calls to showCancelButton do nothing.
        dataBinding = null
    }
}
