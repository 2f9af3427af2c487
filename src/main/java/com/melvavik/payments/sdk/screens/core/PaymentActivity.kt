/*
 * Runs the card-payment screen flow for one payment. It gets the needed permissions, attaches
 * observers to the Bluetooth, terminal, transaction, receipt and tip view models, and turns each
 * state they emit into router navigation, integrator callbacks and tracking events. Observers are
 * attached once permissions are granted, or at once in the two flavors that skip the check, and
 * only for card payments. From then on the LiveData observers carry most of the control flow,
 * while the saved-terminal and terminal-type flags that screens set decide how terminal errors
 * recover. Two countdown timers and three lazily built dialogs cover Bluetooth, location and a
 * transaction that stalls before it starts, and most exits go through router.finish with a result
 * code and an Intent that carries the payment result.
 */
package com.melvavik.payments.sdk.screens.core

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.modules.terminal.enums.ConnectionType
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.modules.transaction.models.TimedOut
import com.melvavik.payments.sdk.BuildConfig
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.common.AppConstants
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.data.enums.PaymentType
import com.melvavik.payments.sdk.data.params.TippingConfig
import com.melvavik.payments.sdk.data.result.PaymentResultInfo.ResultCode
import com.melvavik.payments.sdk.data.result.PaymentResultInfo.ResultKeys
import com.melvavik.payments.sdk.data.result.PaymentStateUpdate
import com.melvavik.payments.sdk.databinding.ActivityPaymentBinding
import com.melvavik.payments.sdk.presentation.ViewState.Status.ERROR
import com.melvavik.payments.sdk.presentation.ViewState.Status.LOADING
import com.melvavik.payments.sdk.presentation.ViewState.Status.SUCCESS
import com.melvavik.payments.sdk.presentation.auth.AuthenticationViewModel
import com.melvavik.payments.sdk.presentation.binding.bluetooth.isBluetoothOff
import com.melvavik.payments.sdk.presentation.binding.bluetooth.isBluetoothOn
import com.melvavik.payments.sdk.presentation.binding.terminal.isTerminalConnected
import com.melvavik.payments.sdk.presentation.binding.terminal.isTerminalRequestingTip
import com.melvavik.payments.sdk.presentation.binding.terminal.isTerminalUpdating
import com.melvavik.payments.sdk.presentation.binding.transaction.TransactionBinding
import com.melvavik.payments.sdk.presentation.binding.transaction.isTransactionAborting
import com.melvavik.payments.sdk.presentation.binding.transaction.isTransactionInitializing
import com.melvavik.payments.sdk.presentation.bluetooth.BluetoothViewModel
import com.melvavik.payments.sdk.presentation.features.FeatureFlagsViewModel
import com.melvavik.payments.sdk.presentation.printing.PrintViewModel
import com.melvavik.payments.sdk.presentation.receipt.ReceiptViewModel
import com.melvavik.payments.sdk.presentation.router.PaymentRouter
import com.melvavik.payments.sdk.presentation.router.TerminalRouter
import com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel
import com.melvavik.payments.sdk.presentation.tips.TipState
import com.melvavik.payments.sdk.presentation.tips.TipsViewModel
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel
import com.melvavik.payments.sdk.screens.error.data.ErrorBinding
import com.melvavik.payments.sdk.screens.error.data.ErrorType
import com.melvavik.payments.sdk.screens.error.data.ReceiptErrorType
import com.melvavik.payments.sdk.screens.error.data.TerminalErrorType
import com.melvavik.payments.sdk.screens.error.data.TransactionErrorType
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType
import com.melvavik.shared.data.TransactionRepository
import com.melvavik.shared.data.terminal.connectedStates
import com.melvavik.shared.domain.sdk.event.PaymentStateUpdateUseCase
import com.melvavik.shared.extensions.TAG
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import timber.log.Timber

/**
 * Implements the EasyPermissions callbacks so that permission prompts report back here. Their
 * outcome decides whether the observers get attached or the activity ends with
 * ERROR_PERMISSION_DENIED.
 */
class PaymentActivity : BaseActivity(), EasyPermissions.PermissionCallbacks,
    EasyPermissions.RationaleCallbacks {

    /**
     * Public and built with this activity as its parameter. The Bluetooth observer also casts it
     * to TerminalRouter, so the injected implementation has to implement that interface as well.
     */
    val router by inject<PaymentRouter> { parametersOf(this) }
    /**
     * Koin view-model delegates resolve on first access. authenticationViewModel is only read to
     * decide whether Bluetooth errors are shown.
     */
    private val authenticationViewModel by viewModel<AuthenticationViewModel>()
    /**
     * Every view model in this block except trackingViewModel is also added as a lifecycle
     * observer in addGlobalObservers, and only for card payments.
     */
    private val bluetoothViewModel by viewModel<BluetoothViewModel>()
    private val terminalViewModel by viewModel<TerminalViewModel>()
    private val transactionViewModel by viewModel<TransactionViewModel>()
    private val trackingViewModel by viewModel<EventTrackingViewModel>()
    private val receiptViewModel by viewModel<ReceiptViewModel>()
    private val printViewModel by viewModel<PrintViewModel>()
    private val tipViewModel by viewModel<TipsViewModel>()
    private val featureFlagsViewModel by viewModel<FeatureFlagsViewModel>()
    /**
     * Used only by the tip observer, to report TIP_AWAITING with the sale or tipped amount.
     */
    private val paymentStateUpdateUseCase by inject<PaymentStateUpdateUseCase>()

    private val transactionRepository by inject<TransactionRepository>()
    /**
     * Nullable so that onDestroy can drop it. Every access goes through ?., so a callback that
     * arrives after onDestroy simply does nothing.
     */
    private var dataBinding: ActivityPaymentBinding? = null
    /**
     * Set by bluetoothTimer's ticks and cleared when the timer finishes or the Bluetooth observer
     * reacts. While it is true, a Bluetooth SUCCESS update is treated as the answer to the enable
     * request.
     */
    private var isTimerRunning = false
    /**
     * Set on return from the system Bluetooth settings. It tells the Bluetooth observer that the
     * next status belongs to that visit, and on the splash route an ERROR arriving with this flag
     * set ends the payment.
     */
    private var bluetoothSettingsRequest = false
    /**
     * True after the rationale is declined, so that the following onPermissionsDenied skips its
     * deny-button tracking event. It is reset there, or when a rationale is accepted.
     */
    private var rationale = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The boolean resource can differ by resource qualifier, so only configurations that set
        // it are locked to portrait.
        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        dataBinding = ActivityPaymentBinding.inflate(layoutInflater)
        setContentView(dataBinding?.root)
        // Builds whose flavor contains either integrated-device name attach observers without any
        // runtime permission check. All other builds need every permission from getPermissions
        // first, and otherwise request them and continue in the EasyPermissions callbacks below.
        if (BuildConfig.FLAVOR.contains("kozen") || BuildConfig.FLAVOR.contains("nexgo")) {
            addGlobalObservers()
        } else {
            if (EasyPermissions.hasPermissions(this, *getPermissions())) {
                addGlobalObservers()
            } else {
                requestPermissions()
            }
        }
        // Away from the transaction screen, a tap notifies cancelListener and then ends the whole
        // payment with ERROR_CANCELLED and the cancelled message. On the transaction screen it
        // only notifies cancelListener and leaves the activity open.
        dataBinding?.cancelButton?.setOnClickListener {
            if (!router.isInTransactionScreen()) {
                cancelListener?.onCancel()
                val data = Intent()
                val paymentResult = YocoSDK.getPaymentResult()
                paymentResult.errorMessage = getString(R.string.cancelled_error_message)
                data.putExtra(ResultKeys.Transaction, paymentResult)
                router.finish(ResultCode.ERROR_CANCELLED, data)
            } else {
                cancelListener?.onCancel()
            }
        }

        // Recorded on every onCreate, so an activity that is recreated records a second start.
        trackingViewModel.trackEvent(TrackingHelper.EventType.TRANSACTION_START, TrackingHelper.FlowType.CHARGE, null)
    }

    override fun onPause() {
        super.onPause()

        // Observers are removed only when the activity is really closing; a pause for
        // backgrounding or for another activity keeps them attached.
        if (isFinishing) {
            removeGlobalObservers()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        return router.navigationUp()
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
    }

    /**
     * With back ignored, the ways out are the cancel button, the dialogs' buttons and the
     * observers' calls to router.finish.
     */
    override fun onBackPressed() {
        // Back press is ignored
    }

    /**
     * onSDKClosed runs here as well as in finish, so after a normal finish it runs a second time.
     * An activity destroyed without finish reaches it only through here.
     */
    override fun onDestroy() {
        onSDKClosed()
        super.onDestroy()
        dataBinding = null
    }

    /**
     * Cleanup follows super.finish. OnoSDK.cleanUp comes last, so onSDKClosed can first cancel an
     * open card transaction and stop the terminal and transaction listeners.
     */
    override fun finish() {
        super.finish()
        YocoSDK.clearParameters()
        trackingViewModel.trackEvent(TrackingHelper.EventType.SDK_DISMISS, TrackingHelper.FlowType.CHARGE, null)
        router.clearListeners()
        onSDKClosed()
        OnoSDK.cleanUp()
    }

    /**
     * For card payments the transaction is cancelled unless it has completed or is already
     * aborting. A null cardTransaction also falls through the elvis to cancelTransaction. Terminal
     * state and the terminal listener are cleared only for card payments, while the transaction
     * listener is always stopped.
     */
    private fun onSDKClosed() {
        if (YocoSDK.paymentType == PaymentType.CARD) {
            transactionViewModel.cardTransaction?.takeIf {
                it.isCompleted || it.isTransactionAborting
            } ?: transactionViewModel.cancelTransaction()
            terminalViewModel.clearTerminalState()
            terminalViewModel.stopListener()
        }
        transactionViewModel.stopListener()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only when permissions are still missing after returning from the app-settings
        // screen that AppSettingsDialog opened, and then ends with ERROR_PERMISSION_DENIED. If the
        // user granted them there, this method does nothing.
        if (!EasyPermissions.hasPermissions(this, *getPermissions())) {
            when (requestCode) {
                AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE -> {
                    val responseData = Intent()
                    val paymentResult = YocoSDK.getPaymentResult()
                    paymentResult.errorMessage = getString(R.string.permission_denied_error_message)
                    responseData.putExtra(ResultKeys.Transaction, paymentResult)
                    router.finish(ResultCode.ERROR_PERMISSION_DENIED, responseData)
                }
            }
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Permanently denied permissions can't be requested again, so the user is sent to app
        // settings. The outcome comes back through onActivityResult with
        // DEFAULT_SETTINGS_REQ_CODE.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this)
                .setPositiveButton(this.getString(R.string.paymentsSdk_settings))
                .setNegativeButton(this.getString(R.string.common_close_button))
                .build()
                .show()
        } else {
            // After onRationaleDenied, the deny tracking is skipped and the flag is reset instead,
            // so one refusal is not recorded as a separate deny-button press.
            if (!rationale) trackingViewModel.trackEvent(
                TrackingHelper.EventType.BUTTON_PRESSED,
                TrackingHelper.FlowType.CHARGE,
                TrackingHelper.ScreenName.LOCATION_PERMISSION,
                mapOf(TrackingHelper.appendButtonName(this.getString(R.string.paymentsSdk_deny_button)))
            ) else {
                rationale = false
            }
            // Any denial that isn't permanent ends the payment with ERROR_PERMISSION_DENIED.
            val responseData = Intent()
            val paymentResult = YocoSDK.getPaymentResult()
            paymentResult.errorMessage = getString(R.string.permission_denied_error_message)
            responseData.putExtra(ResultKeys.Transaction, paymentResult)
            router.finish(ResultCode.ERROR_PERMISSION_DENIED, responseData)
        }
    }

    /**
     * The grant is tracked on every call. This callback can report only part of the requested set,
     * though, so observers are attached only once hasAllPermissions passes for the reported list.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        trackingViewModel.trackEvent(
            TrackingHelper.EventType.BUTTON_PRESSED,
            TrackingHelper.FlowType.CHARGE,
            TrackingHelper.ScreenName.LOCATION_PERMISSION,
            mapOf(TrackingHelper.appendButtonName(this.getString(R.string.paymentsSdk_allow_button)))
        )
        if (hasAllPermissions(perms)) {
            addGlobalObservers()
            // For a Bluetooth terminal the initializing timer starts, so the cancel button appears
            // if no transaction has started by the deadline. When terminal data is absent,
            // connectionType is null and no timer starts.
            val connectionType = terminalViewModel.getTerminal().value?.data?.connectionType
            if(connectionType == ConnectionType.BLUETOOTH) transactionInitializingTimer.start()
        }
    }

    override fun onRationaleAccepted(requestCode: Int) {
        rationale = false
    }

    /**
     * Records the decline for the onPermissionsDenied call that may follow, and ends the payment
     * with ERROR_PERMISSION_DENIED straight away.
     */
    override fun onRationaleDenied(requestCode: Int) {
        rationale = true
        val responseData = Intent()
        val paymentResult = YocoSDK.getPaymentResult()
        paymentResult.errorMessage = getString(R.string.permission_denied_error_message)
        responseData.putExtra(ResultKeys.Transaction, paymentResult)
        router.finish(ResultCode.ERROR_PERMISSION_DENIED, responseData)
    }

    private fun addGlobalObservers() {
        // Payment types other than CARD attach nothing, so none of the observer routing below
        // happens for them. The LiveData observers are bound to this activity's lifecycle, and the
        // view models are added as lifecycle observers so they also receive its lifecycle events.
        if (YocoSDK.paymentType == PaymentType.CARD) {
            addBluetoothStatusObserver()
            addTerminalObserver()
            addTransactionObserver()
            addReceiptObserver()
            addTipObserver()

            lifecycle.run {
                addObserver(bluetoothViewModel)
                addObserver(terminalViewModel)
                addObserver(transactionViewModel)
                addObserver(receiptViewModel)
                addObserver(printViewModel)
                addObserver(tipViewModel)
                addObserver(featureFlagsViewModel)
            }
        }
    }

    /**
     * Runs from onPause only when isFinishing is true.
     */
    private fun removeGlobalObservers() {
        terminalViewModel.clearObservers()
        transactionViewModel.clearObservers()
        bluetoothViewModel.clearObservers()
        receiptViewModel.clearObservers()
        printViewModel.clearObservers()
        featureFlagsViewModel.clearObservers()
    }

    /**
     * Bluetooth state only routes in two situations: while the enable timer runs, or right after a
     * visit to the system settings.
     */
    private fun addBluetoothStatusObserver() {
        bluetoothViewModel.bluetoothStatus.observe(this) { response ->
            response?.let {
                when (it.status) {
                    SUCCESS -> {
                        // A SUCCESS without data carries no on/off state. It is ignored, and the
                        // flags stay set for the next update.
                        if (it.data == null) {
                            return@observe
                        }
                        // Both flags and the timer are reset before routing, so only the first
                        // state update after an enable request or a settings visit routes, and
                        // later updates are ignored until the next request. For example, tapping
                        // Turn On starts bluetoothTimer; once a tick sets isTimerRunning, an "on"
                        // update cancels the timer and opens terminal selection.
                        if (isTimerRunning || bluetoothSettingsRequest) {
                            bluetoothSettingsRequest = false
                            isTimerRunning = false
                            bluetoothTimer.cancel()
                            it.data?.run {
                                if (isBluetoothOn()) {
                                    (router as TerminalRouter).showTerminalSelection()
                                } else {
                                    showTerminalError(ErrorBinding().apply {
                                        type = ErrorType.TerminalError(TerminalErrorType.BLUETOOTH_OFF)
                                    })
                                }
                            }
                        }
                    }
                    ERROR -> {
                        // Nothing below happens unless authenticated() holds data equal to true.
                        val currentRoute = router.currentRoute
                        // only show errors if authenticated and appropriate screen
                        authenticationViewModel.authenticated().value?.data?.takeIf { it == true }?.also { _ ->
                            if (currentRoute == R.id.splash) {
                                if (bluetoothSettingsRequest) {
                                    bluetoothSettingsRequest = false
                                    val responseData = Intent()
                                    val paymentResult = YocoSDK.getPaymentResult()
                                    paymentResult.errorMessage = it.error?.error
                                    responseData.putExtra(ResultKeys.Transaction, paymentResult)
                                    router.finish(ResultCode.ERROR_BLUETOOTH_DISABLED, responseData)
                                }
                            } else showTerminalError(ErrorBinding().apply {
                                type = ErrorType.TerminalError(TerminalErrorType.BLUETOOTH_OFF)
                            })
                        }
                    }
                    else -> Unit
                }
            }
        }
    }

    /**
     * Connected terminal updates drive the update and tip screens plus the printer check, and
     * ERROR updates choose a recovery screen.
     */
    private fun addTerminalObserver() {
        terminalViewModel.getTerminal().observe(this) {
            it?.run {
                when (it.status) {
                    SUCCESS -> {
                        it.data?.run {
                            // Show terminal is updating or requesting tip
                            if (state.connectedStates()) {
                                if (isTerminalUpdating()) {
                                    // The update screen is not pushed over the completion,
                                    // warning, error, info, processing or receipt routes, so a
                                    // finished or failing transaction keeps its screen.
                                    with(router.currentRoute) {
                                        if (this != R.id.transaction_complete
                                            && this != R.id.transaction_warning_dialog
                                            && this != R.id.transaction_warning_fragment
                                            && this != R.id.error_info
                                            && this != R.id.transaction_info
                                            && this != R.id.transaction_processing
                                            && this != R.id.receipt
                                        )
                                            router.showTerminalUpdate()
                                    }
                                } else if (isTerminalRequestingTip() && !terminalViewModel.isCloudTerminal()) {
                                    when(manufacturer) {
                                        Manufacturer.GARDAZO-> {}
                                        Manufacturer.NEXGO, Manufacturer.KOZEN -> {
                                            router.showIntegratedTerminalTip()
                                        }
                                        else -> router.showTerminalTip(type)
                                    }
                                }
                                // Runs on every connected update, after any update or tip routing
                                // has happened.
                                printViewModel.checkPrinter()
                            }
                        }
                    }
                    ERROR -> {
                        // Recovery runs only while Bluetooth is on and the error screen isn't
                        // already the current route. Otherwise the whole chain, including the
                        // state clearing, is skipped.
                        bluetoothViewModel.getBluetoothStatusValue()?.takeIf {
                            it.isBluetoothOn() && router.currentRoute?.equals(R.id.error_info) != true
                        }?.also { _ ->
                            // Skip prompts when the transaction has already completed
                            transactionViewModel.transaction.value?.data?.isCompleted?.run {
                                if (this) return@also
                            } ?: transactionViewModel.transaction.value?.data?.run {
                                if (this.isCompleted) return@also
                            }
                            // If terminal error is an update error
                            if (it.error?.type is ErrorType.TerminalError && (it.error?.type as ErrorType.TerminalError).type == TerminalErrorType.UPDATE_FAILED) {
                                trackTerminalError(it.error, TrackingHelper.EventType.TERMINAL_UPDATED)
                                it.error?.let { error -> showTerminalError(error) }
                                return@also
                            }
                            // If connecting to a saved terminal
                            if (terminalViewModel.fromSavedTerminal) {
                                if (it.error?.type is ErrorType.TerminalError && (it.error?.type as ErrorType.TerminalError).type == TerminalErrorType.UPDATE_FAILED) {
                                    trackTerminalError(it.error, TrackingHelper.EventType.TERMINAL_UPDATED)
                                    it.error?.let { error -> showTerminalError(error) }
                                } else {
                                    // A saved terminal that fails to connect gets the cloud
                                    // connection error if it is a cloud terminal, and returns to
                                    // terminal selection otherwise.
                                    trackTerminalError(it.error, TrackingHelper.EventType.CONNECTING_FAILED)
                                    if (terminalViewModel.isCloudTerminal()) {
                                        showTerminalError(ErrorBinding().apply {
                                            type = ErrorType.TerminalError(TerminalErrorType.CLOUD_TERMINAL_CONNECTION)
                                        })
                                    } else router.showTerminalSelection(true)
                                }
                            } else if (terminalViewModel.fromTerminalTypeSelection != null) {
                                // The first call records the default pairing or connecting event.
                                // An update failure is then tracked a second time as
                                // TERMINAL_UPDATED.
                                trackTerminalError(it.error)
                                if ((it.error?.type as? ErrorType.TerminalError)?.type == TerminalErrorType.UPDATE_FAILED) {
                                    trackTerminalError(it.error, TrackingHelper.EventType.TERMINAL_UPDATED)
                                    it.error?.let { error -> showTerminalError(error) }
                                } else {
                                    // Re-show the screen for the selected terminal type
                                    when (terminalViewModel.fromTerminalTypeSelection) {
                                        TerminalType.SHUTTLE -> router.showTerminalInfo(TerminalType.SHUTTLE)
                                        TerminalType.M010 -> router.showTerminalInfo(TerminalType.M010)
                                        TerminalType.QPOS_MINI -> router.showTerminalList(TerminalType.QPOS_MINI)
                                        TerminalType.BLUEPAD_55 -> router.showTerminalList(TerminalType.BLUEPAD_55)
                                        else -> router.showTerminalSelection(true)
                                    }
                                }
                            } else if (terminalViewModel.hasTerminalError) {
                                // A known terminal error sends cloud terminals to the cloud
                                // connection error and others to troubleshooting for the current
                                // terminal's type.
                                trackTerminalError(it.error)
                                if (terminalViewModel.isCloudTerminal()) {
                                    showTerminalError(ErrorBinding().apply {
                                        type = ErrorType.TerminalError(TerminalErrorType.CLOUD_TERMINAL_CONNECTION)
                                    })
                                } else {
                                    router.showTroubleshooting(terminalViewModel.getTerminalValue()?.type)
                                }
                            } else { // Terminal connection error
                                // Reached with no saved-terminal flag, no type selection and no
                                // known terminal error, so the error binding from the response is
                                // shown as it is.
                                trackTerminalError(it.error, TrackingHelper.EventType.CONNECTING_FAILED)
                                it.error?.let { error -> showTerminalError(error) }
                            }
                            terminalViewModel.clearTerminalState()
                        }?.also {
                            // also returns its receiver whether or not the first block returned
                            // early. So this second call clears the terminal state on every path
                            // past the Bluetooth check, including the completed and update-failure
                            // returns.
                            terminalViewModel.clearTerminalState()
                        }
                    }
                    else -> {
                        // Do nothing
                    }
                }
            }
        }
    }

    /**
     * Does nothing without terminal data. Without an explicit event, a paired terminal is reported
     * as CONNECTING_FAILED and an unpaired one as PAIRING_FAILED. Every event uses the PAIRING
     * flow and a VALIDATION error type, plus the error message and chosen machine type when they
     * are present.
     */
    private fun trackTerminalError(error: ErrorBinding?, event: TrackingHelper.EventType? = null) {
        terminalViewModel.getTerminal().value?.data?.let { data ->
            val eventType = event ?: if (data.isPaired) {
                TrackingHelper.EventType.CONNECTING_FAILED
            } else TrackingHelper.EventType.PAIRING_FAILED
            val flowType = TrackingHelper.FlowType.PAIRING
            val propertyList: MutableMap<String, Any> =
                mapOf(TrackingHelper.appendErrorType(TrackingHelper.EventErrorType.VALIDATION)).toMutableMap()
            error?.error?.run {
                propertyList += TrackingHelper.appendErrorMessage(this)
            }
            terminalViewModel.fromTerminalTypeSelection?.run {
                propertyList += TrackingHelper.appendCardMachineType(this)
            }
            trackingViewModel.trackEvent(eventType, flowType, null, propertyList)
        }
    }

    private fun addTransactionObserver() {
        // Every emission is logged at debug level before it is handled, including ones with
        // neither SUCCESS nor ERROR status.
        transactionViewModel.transaction.observe(this) {
            Timber.tag(TAG()).d(it.toString())
            when (it.status) {
                SUCCESS -> {
                    it.data?.run {
                        // Set client transaction id
                        clientTransactionId?.also { id ->
                            YocoSDK.clientTransactionId?.also { oldID ->
                                if(id.contains(oldID)) {
                                    // The stored id is replaced only when the new id contains it.
                                    // For example, stored "abc" with incoming "pos:abc" becomes
                                    // "pos:abc", while an unrelated id leaves it alone. Nothing is
                                    // stored when no id was set before.
                                    YocoSDK.clientTransactionId = id
                                }
                            }
                        }
                        // Only TransactionBinding data drives routing and integrator callbacks;
                        // any other data type only updates the cancel button.
                        if (this is TransactionBinding) {
                            // Show transaction
                            if (this.isTransactionInitializing) {
                                // With a connected terminal, the pairing completion callback runs
                                // and then the start screen opens. A terminal that is present but
                                // not connected goes back to terminal selection, and with no
                                // terminal data there is no navigation.
                                val currentTerminal = terminalViewModel.getTerminal().value?.data
                                // If terminal is connected, show start transaction
                                currentTerminal?.takeIf { it.isTerminalConnected() }
                                    ?.also { terminal ->
                                        YocoSDK.paymentParams?.pairingCompletion?.apply {
                                            this(
                                                if (BuildConfig.FLAVOR.contains("live")) {
                                                    emptyMap()
                                                } else {
                                            mapOf(
                                            "address" to terminal.address,
                                            "serialNumber" to terminal.serialNumber,
                                            "manufacturer" to terminal.manufacturer?.name,
                                            "model" to terminal.model?.name,
                                            "connectionError" to terminal.connectionError,
                                            "connected" to terminal.isTerminalConnected()
                                        ) as Map<String, Any>})
                                        }
                                        router.showStartTransaction(terminal.type)
                                    }
                                    ?: currentTerminal?.run {
                                        router.showTerminalSelection(true)
                                    }
                            } else if (TransactionState.completedStates.contains(state) && isCompleted) {
                                // Cleared as soon as a completed state arrives. The tip Completed
                                // branch and the initializing timer both read this flag.
                                transactionViewModel.transactionStarted = false
                                val paymentResultCode = getResultCodeFromTransactionState(this)

                                // Notify integrator of completed transaction
                                YocoSDK.paymentParams?.transactionCompleteNotifier?.let { notifier ->
                                    val paymentResult = YocoSDK.getPaymentResult()
                                    // The integrator receives the mapped result code and the SDK
                                    // payment result, carrying the emitted error's message, which
                                    // is null when the response has no error.
                                    paymentResult.errorMessage = it.error?.error
                                    notifier.invoke(paymentResultCode, paymentResult)
                                }
                                Timber.tag(this@PaymentActivity.TAG()).i("Notified integrator of completed transaction")

                                // Only SUCCESSFUL tracks approval and navigates from here. Other
                                // result codes only notify the integrator in this branch.
                                when (paymentResultCode) {
                                    ResultCode.SUCCESSFUL -> {
                                        // Transaction approved - track event and show complete screen
                                        trackingViewModel.trackEvent(
                                            TrackingHelper.EventType.TRANSACTION_APPROVED,
                                            TrackingHelper.FlowType.CHARGE,
                                            null
                                        )
                                        router.showCompleteTransaction()
                                    }
                                }
                            } else if (TransactionState.transactionUpdateStates.contains(state)) {
                                val connectionType = terminalViewModel.getTerminal().value?.data?.connectionType
                                // An update state means the transaction is moving, so the
                                // Bluetooth initializing timer is cancelled before it can force
                                // the cancel button on.
                                if(connectionType == ConnectionType.BLUETOOTH) transactionInitializingTimer.cancel()
                                state?.let { state ->
                                    Log.d("PaymentActivity", "TransactionStateUpdate: $state")
                                    YocoSDK.paymentParams?.transactionUpdateNotifier?.invoke(
                                        PaymentStateUpdate(
                                            state.name,
                                            totalInCents ?: 0,
                                            tipInCents ?: 0,
                                            clientTransactionId?.substringAfter(":","")?.takeIf { id -> id.isNotEmpty() }
                                        )
                                    )
                                }
                            }
                        }

                        // Follows isAbortable on every SUCCESS with data, so it can hide a button
                        // that the initializing timer revealed.
                        showCancelButton(isAbortable)
                    }
                }
                ERROR -> {

                    // Track transaction failure
                    val propertyList: MutableMap<String, Any> =
                        mapOf(TrackingHelper.appendErrorType(TrackingHelper.EventErrorType.TRANSACTION)).toMutableMap()
                    it.data?.userDescription?.run {
                        propertyList += TrackingHelper.appendTransactionState(this)
                    }
                    it.error?.run {
                        this.error?.run {
                            propertyList += TrackingHelper.appendErrorMessage(this)
                        }
                    }
                    terminalViewModel.fromTerminalTypeSelection?.run {
                        propertyList += TrackingHelper.appendCardMachineType(this)
                    }
                    trackingViewModel.trackEvent(
                        TrackingHelper.EventType.TRANSACTION_FAILED,
                        TrackingHelper.FlowType.CHARGE,
                        null,
                        propertyList
                    )

                    // Notify integrator of failed transaction
                    if (YocoSDK.paymentType == PaymentType.CARD && transactionViewModel.transactionStarted) {
                        transactionViewModel.transactionStarted = false
                    }

                    // The result code comes from the view model's cardTransaction, not from the
                    // emitted data, while the message comes from the emitted error. Without a
                    // cardTransaction, the integrator is not notified here.
                    transactionViewModel.cardTransaction?.let { cardTransaction ->
                        val resultCode = getResultCodeFromTransactionState(cardTransaction)
                        YocoSDK.paymentParams?.transactionCompleteNotifier?.let { notifier ->
                            val paymentResult = YocoSDK.getPaymentResult()
                            paymentResult.errorMessage = it.error?.error
                            notifier.invoke(
                                resultCode,
                                paymentResult
                            )
                        }
                        Timber.tag(TAG()).i("Notified integrator of failed transaction")
                    }

                    // After tracking and notification, the error screen is shown when the response
                    // has an error binding; without one, no screen changes.
                    it.error?.let { error -> showTerminalError(error) }
                }
                else -> Unit
            }
        }
    }

    /**
     * TimedOut details are checked first, so a timed-out transaction reports ERROR_TIMED_OUT
     * whatever its state. ABORTED with TimedOut details gives ERROR_TIMED_OUT, and ABORTED without
     * them gives ERROR_CANCELLED. Any state not listed maps to ERROR_TRANSACTION_FAILED.
     */
    private fun getResultCodeFromTransactionState(transaction: TransactionBinding): Int = when {
        transaction.errorDetails is TimedOut -> ResultCode.ERROR_TIMED_OUT
        transaction.state == TransactionState.APPROVED -> ResultCode.SUCCESSFUL
        transaction.state == TransactionState.ABORTED -> ResultCode.ERROR_CANCELLED
        (transaction.state == TransactionState.ERROR) || (transaction.state == TransactionState.DECLINED) -> ResultCode.ERROR_TRANSACTION_FAILED
        else -> ResultCode.ERROR_TRANSACTION_FAILED
    }

    private fun addReceiptObserver() {
        // Each status acts only when receipt data is present, so a response without data changes
        // nothing.
        receiptViewModel.receiptResult.observe(this) {
            it?.run {
                when (status) {
                    LOADING -> {
                        // Show progress when receipt data is present
                        data?.apply { router.showReceiptProgress() }
                    }
                    SUCCESS -> {
                        // Only act when receipt data is present
                        data?.apply {
                            // Once the receipt is done, navigation goes back to error info if the
                            // observed transaction response carries an error, and back to the
                            // completion screen otherwise.
                            transactionViewModel.transaction.value?.error?.let {
                                router.back(R.id.error_info)
                            } ?: router.back(R.id.transaction_complete)
                        }
                    }
                    ERROR -> {
                        // Only act when receipt data is present
                        data?.apply {
                            showTerminalError(ErrorBinding().apply {
                                type = ErrorType.ReceiptError(ReceiptErrorType.FAILED)
                            })
                        }
                    }
                }
            }
        }
    }

    private fun startBluetoothEnabledTimer() {
        bluetoothTimer.start()
    }

    /**
     * Used for tip timeout and tip cancellation. It shows a transaction error built with the
     * current payment type and notifies the integrator with the given code and that error's
     * message. It doesn't call router.finish itself.
     */
    private fun handleTimeoutOrCancel(errorType: TransactionErrorType, resultCode: Int) {
        val errorBinding = ErrorBinding().apply {
            type = ErrorType.TransactionError(errorType, YocoSDK.paymentType.toOnoPaymentType())
        }
        showTerminalError(errorBinding)
        YocoSDK.paymentParams?.transactionCompleteNotifier?.invoke(
            resultCode,
            YocoSDK.getPaymentResult().apply { errorMessage = errorBinding.error }
        )
    }

    /**
     * Ticks every 1000 ms for BLUETOOTH_TIMER_DURATION. At the end, if Bluetooth is still off, the
     * settings dialog is offered; when the status is unknown, nothing happens.
     */
    private val bluetoothTimer = object : CountDownTimer(AppConstants.BLUETOOTH_TIMER_DURATION, 1_000) {
        override fun onTick(millisUntilFinished: Long) {
            isTimerRunning = true
        }

        override fun onFinish() {
            isTimerRunning = false
            bluetoothViewModel.getBluetoothStatusValue()?.also {
                if (it.isBluetoothOff()) showBluetoothSettingsDialog()
            }
        }
    }

    /**
     * Started when a Bluetooth terminal begins, or begins again after a tip. At the deadline, if
     * no transaction has started, the cancel button is shown so the user can leave. Transaction
     * updates and the AddTip state cancel it.
     */
    private val transactionInitializingTimer = object : CountDownTimer(AppConstants.TRANSACTION_INITIALIZING_DEADLINE, 1_000) {
        override fun onTick(millisUntilFinished: Long) {}

        override fun onFinish() {
            if(!transactionViewModel.transactionStarted)
             showCancelButton(true)
        }
    }

    private fun showBluetoothSettingsDialog() {
        // Shown at most once at a time, and never on an activity that is finishing or destroyed,
        // where showing a window would fail.
        if (!bluetoothSettingsDialog.isShowing && !isFinishing && !isDestroyed) {
            bluetoothSettingsDialog.show()
            trackingViewModel.trackEvent(
                TrackingHelper.EventType.SCREEN_VIEW,
                TrackingHelper.FlowType.CHARGE,
                TrackingHelper.ScreenName.BLUETOOTH_SETTINGS
            )
        }
    }

    /**
     * registerForActivityResult has to run before the activity is started, which this property
     * initializer satisfies. Whatever the result code, the return sets bluetoothSettingsRequest so
     * the Bluetooth observer handles the next status, and asks the transaction view model to
     * refresh its state.
     */
    private val bluetoothSettingsResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            bluetoothSettingsRequest = true
            transactionViewModel.refreshState()
        }

    /**
     * Not cancelable, so the user has to choose Settings or Close. Close, and any failure to open
     * the settings, both end the payment through closeBluetoothSettings.
     */
    private val bluetoothSettingsDialog: AlertDialog by lazy {
        AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage(getString(R.string.paymentsSdk_bluetooth_settings_prompt))
            .setPositiveButton(getString(R.string.paymentsSdk_settings)) { _, _ ->
                trackingViewModel.trackEvent(
                    TrackingHelper.EventType.BUTTON_PRESSED,
                    TrackingHelper.FlowType.CHARGE,
                    TrackingHelper.ScreenName.BLUETOOTH_SETTINGS,
                    mapOf(TrackingHelper.appendButtonName(getString(R.string.paymentsSdk_settings)))
                )
                val settingsIntent = Intent().apply {
                    action = android.provider.Settings.ACTION_BLUETOOTH_SETTINGS
                }
                if (intent.resolveActivity(packageManager) != null) {
                    try {
                        // If launching the settings screen throws, the error is logged and the
                        // payment ends the same way as Close.
                        bluetoothSettingsResult.launch(settingsIntent)
                    } catch (e: ActivityNotFoundException) {
                        Timber.e(e)
                        closeBluetoothSettings()
                    }
                } else closeBluetoothSettings()
            }
            .setNegativeButton(getString(R.string.common_close_button)) { _, _ ->
                closeBluetoothSettings()
            }
            .create()
    }

    /**
     * Records a Close press even when reached through a failed settings launch, then ends with
     * ERROR_CANCELLED and the Bluetooth-not-enabled message.
     */
    private fun closeBluetoothSettings() {
        trackingViewModel.trackEvent(
            TrackingHelper.EventType.BUTTON_PRESSED,
            TrackingHelper.FlowType.CHARGE,
            TrackingHelper.ScreenName.BLUETOOTH_SETTINGS,
            mapOf(
                TrackingHelper.appendButtonName(
                    getString(R.string.common_close_button)
                )
            )
        )
        val data = Intent()
        val paymentResult = YocoSDK.getPaymentResult()
        paymentResult.errorMessage = getString(R.string.bluetooth_not_enabled_error_message)
        data.putExtra(ResultKeys.Transaction, paymentResult)
        router.finish(ResultCode.ERROR_CANCELLED, data)
    }

    fun showCancelButton(show: Boolean) {
        // GONE also removes the button from layout. After onDestroy the binding is null and this
        // does nothing.
        dataBinding?.cancelButton?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Turn On asks the view model to enable Bluetooth. The Bluetooth observer then routes on the
     * next state update, or the timer's end offers the settings dialog. Close ends with
     * ERROR_CANCELLED.
     */
    private val bluetoothEnableDialog: AlertDialog by lazy {
        AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage(getString(R.string.paymentsSdk_bluetooth_enable_prompt))
            .setPositiveButton(getString(R.string.paymentsSdk_turn_on)) { _, _ ->
                trackingViewModel.trackEvent(
                    TrackingHelper.EventType.BUTTON_PRESSED,
                    TrackingHelper.FlowType.CHARGE,
                    TrackingHelper.ScreenName.ENABLE_BLUETOOTH,
                    mapOf(TrackingHelper.appendButtonName(getString(R.string.paymentsSdk_turn_on)))
                )
                bluetoothViewModel.enableBluetooth()
                // Falls back to the settings dialog if Bluetooth is still off when the timer ends
                startBluetoothEnabledTimer()
            }
            .setNegativeButton(getString(R.string.common_close_button)) { _, _ ->
                trackingViewModel.trackEvent(
                    TrackingHelper.EventType.BUTTON_PRESSED,
                    TrackingHelper.FlowType.CHARGE,
                    TrackingHelper.ScreenName.ENABLE_BLUETOOTH,
                    mapOf(TrackingHelper.appendButtonName(getString(R.string.common_close_button)))
                )
                val data = Intent()
                val paymentResult = YocoSDK.getPaymentResult()
                paymentResult.errorMessage = getString(R.string.bluetooth_not_enabled_error_message)
                data.putExtra(ResultKeys.Transaction, paymentResult)
                router.finish(ResultCode.ERROR_CANCELLED, data)
            }
            .create()
    }

    fun showBluetoothDialog() {
        // Same guards as the settings dialog: one instance at a time, and never on a closing
        // activity.
        if (!bluetoothEnableDialog.isShowing && !isFinishing && !isDestroyed) {
            bluetoothEnableDialog.show()
            trackingViewModel.trackEvent(
                TrackingHelper.EventType.SCREEN_VIEW,
                TrackingHelper.FlowType.CHARGE,
                TrackingHelper.ScreenName.ENABLE_BLUETOOTH
            )
        }
    }

    /**
     * Both buttons end the payment with ERROR_CANCELLED and the location message. Turn On opens
     * the location settings first, so the payment does not continue after location is enabled.
     */
    private val locationEnableDialog: AlertDialog by lazy {
        AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage(getString(R.string.paymentsSdk_location_enable_prompt))
            .setPositiveButton(getString(R.string.paymentsSdk_turn_on)) { _, _ ->
                trackingViewModel.trackEvent(
                    TrackingHelper.EventType.BUTTON_PRESSED,
                    TrackingHelper.FlowType.CHARGE,
                    TrackingHelper.ScreenName.ENABLE_LOCATION,
                    mapOf(TrackingHelper.appendButtonName(getString(R.string.paymentsSdk_turn_on)))
                )
                startActivity(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                val data = Intent()
                val paymentResult = YocoSDK.getPaymentResult()
                paymentResult.errorMessage = getString(R.string.location_not_enabled_error_message)
                data.putExtra(ResultKeys.Transaction, paymentResult)
                router.finish(ResultCode.ERROR_CANCELLED, data)
            }
            .setNegativeButton(getString(R.string.common_close_button)) { _, _ ->
                trackingViewModel.trackEvent(
                    TrackingHelper.EventType.BUTTON_PRESSED,
                    TrackingHelper.FlowType.CHARGE,
                    TrackingHelper.ScreenName.ENABLE_LOCATION,
                    mapOf(TrackingHelper.appendButtonName(getString(R.string.common_close_button)))
                )
                val data = Intent()
                val paymentResult = YocoSDK.getPaymentResult()
                paymentResult.errorMessage = getString(R.string.location_not_enabled_error_message)
                data.putExtra(ResultKeys.Transaction, paymentResult)
                router.finish(ResultCode.ERROR_CANCELLED, data)
            }
            .create()
    }


    fun showLocationDialog() {
        if (!locationEnableDialog.isShowing && !isFinishing && !isDestroyed) {
            locationEnableDialog.show()
            trackingViewModel.trackEvent(
                TrackingHelper.EventType.SCREEN_VIEW,
                TrackingHelper.FlowType.CHARGE,
                TrackingHelper.ScreenName.ENABLE_LOCATION
            )
        }
    }

    /**
     * Read by the terminal ERROR branch: a saved-terminal failure returns to terminal selection or
     * shows the cloud error.
     */
    fun setConnectingToSavedTerminal(fromSavedTerminal: Boolean) {
        terminalViewModel.fromSavedTerminal = fromSavedTerminal
    }

    /**
     * Read by the terminal ERROR branch to reopen the screen for this type, and added as the
     * machine type to error tracking; null turns that branch off.
     */
    fun setConnectingToSavedTerminalFromSelection(fromTerminalSelection: TerminalType?) {
        terminalViewModel.fromTerminalTypeSelection = fromTerminalSelection
    }

    /**
     * Every error screen in this activity goes through router.showError.
     */
    private fun showTerminalError(error: ErrorBinding) {
        router.showError(error)
    }

    /**
     * Drives the integrated-terminal tip flow: the tip screen, an optional custom amount, and then
     * starting the transaction with the tip included.
     */
    private fun addTipObserver() {
        tipViewModel.tipState.observe(this) {
            it?.run {
                when (status) {
                    SUCCESS -> {
                        when (data) {
                            TipState.AddTip -> {
                                // Reports TIP_AWAITING with the sale amount and a zero tip before
                                // showing the tip screen. On Bluetooth terminals it cancels the
                                // initializing timer, so waiting for a tip doesn't reveal the
                                // cancel button.
                                paymentStateUpdateUseCase.invoke(TransactionState.TIP_AWAITING, tipViewModel.saleAmount(), 0)
                                router.showIntegratedTerminalTip()
                                val connectionType = terminalViewModel.getTerminal().value?.data?.connectionType
                                if(connectionType == ConnectionType.BLUETOOTH)
                                transactionInitializingTimer.cancel()
                            }
                            TipState.CustomTip -> {
                                router.showIntegratedTerminalTipCustomAmount()
                            }
                            TipState.Completed -> {
                                // The guard stops a repeated Completed from starting a second
                                // transaction. For example, a sale of 1000 with a tip of 150
                                // reports 1150 and 150, then starts with
                                // INCLUDE_TIP_IN_AMOUNT(150).
                                if(transactionViewModel.transactionStarted.not()) {
                                    val tipAmount = tipViewModel.tipAmount().toInt()
                                    val updatedAmount = tipViewModel.saleAmount() + tipAmount
                                    paymentStateUpdateUseCase.invoke(TransactionState.TIP_AWAITING, updatedAmount, tipAmount)
                                    val config =
                                        TippingConfig.INCLUDE_TIP_IN_AMOUNT(tipAmount)
                                    // Terminal state is cleared before the transaction starts, and
                                    // the initializing timer restarts afterwards for Bluetooth
                                    // terminals.
                                    terminalViewModel.clearTerminalState()
                                    transactionViewModel.startTransaction(
                                        this@PaymentActivity,
                                        config
                                    )
                                    val connectionType = terminalViewModel.getTerminal().value?.data?.connectionType
                                    if(connectionType == ConnectionType.BLUETOOTH) transactionInitializingTimer.start()
                                }
                            }
                            // Timeout and cancel show an error screen and notify the integrator
                            // with ERROR_TIMED_OUT or ERROR_CANCELLED; neither one finishes the
                            // activity here.
                            TipState.Timeout -> {
                                handleTimeoutOrCancel(TransactionErrorType.TIMED_OUT, ResultCode.ERROR_TIMED_OUT)
                            }
                            TipState.Cancelled -> {
                                handleTimeoutOrCancel(TransactionErrorType.CANCELLED, ResultCode.ERROR_CANCELLED)
                            }
                            else -> {}
                        }
                    }
                    else -> {
                        // Do nothing
                    }
                }
            }
        }
    }

}
