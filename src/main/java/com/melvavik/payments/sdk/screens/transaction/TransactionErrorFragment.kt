/*
 * Shows the error screen after a failed charge, terminal or receipt step, and sends the user
 * onward based on the error's type and the kind of router in use. onCreate logs a screen view, and
 * onCreateView binds the layout to the error and the transaction view model. onStart reports a
 * failed completed screen to OnoSDK and, when receipts are disabled, starts a timer that closes
 * the activity. init wires four buttons, each logging a button press before acting, then clears
 * transaction and terminal state. Router abilities are checked with type tests before casting to
 * TerminalRouter or ReceiptRouter.
 */
package com.melvavik.payments.sdk.screens.transaction

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.common.AppConstants
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.EventType
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.FlowType
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.ScreenName
import com.melvavik.payments.sdk.databinding.FragmentTransactionErrorBinding
import com.melvavik.payments.sdk.presentation.receipt.ReceiptViewModel
import com.melvavik.payments.sdk.presentation.router.LastTransactionResultRouter
import com.melvavik.payments.sdk.presentation.router.PaymentRouter
import com.melvavik.payments.sdk.presentation.router.ReceiptRouter
import com.melvavik.payments.sdk.presentation.router.Router
import com.melvavik.payments.sdk.presentation.router.TerminalRouter
import com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel
import com.melvavik.payments.sdk.screens.error.ErrorFragment
import com.melvavik.payments.sdk.screens.error.data.ErrorType
import com.melvavik.payments.sdk.screens.error.data.TerminalErrorType
import com.melvavik.payments.sdk.screens.error.data.TransactionErrorType
import com.melvavik.payments.sdk.screens.error.data.eventScreenName
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class TransactionErrorFragment : ErrorFragment<FragmentTransactionErrorBinding, Router>() {
    /**
     * Activity-scoped, so this shares state with the other screens of the same activity, including
     * the transaction whose id is reported in onStart.
     */
    private val transactionViewModel: TransactionViewModel by activityViewModel()
    private val receiptViewModel: ReceiptViewModel by activityViewModel()

    /**
     * Derived from the error, so every event from this screen is logged under a name that depends
     * on the kind of error shown.
     */
    override val screenName: ScreenName
        get() = error.eventScreenName

    // Closes the activity after 5 seconds when no receipt can be sent
    private val timer = object : CountDownTimer(AppConstants.RESULT_SCREEN_DISMISS_DELAY, 1000) {
        // If the fragment is no longer attached, activity is null and nothing is finished.
        override fun onFinish() {
            activity?.finish()
        }

        // Ticks every 1000 ms but does nothing on them; only the end of the countdown matters.
        override fun onTick(millisUntilFinished: Long) {}
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned root view to the
        // container itself.
        dataBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_transaction_error,
            container,
            false
        )

        dataBinding?.apply {
            // Ties bound LiveData expressions to the view's lifecycle, so the layout updates while
            // the view exists and stops when it is destroyed.
            lifecycleOwner = viewLifecycleOwner
            // Qualified with the fragment, because inside apply a bare error would refer to the
            // binding's own property.
            error = this@TransactionErrorFragment.error
            viewModel = transactionViewModel
        }
        return dataBinding?.root
    }

    override fun onStart() {
        super.onStart()
        // Uses the current card transaction's id when one is held, and otherwise falls back to the
        // id in the SDK's payment result.
        val errorTransactionId = transactionViewModel.cardTransaction?.clientTransactionId
            ?: YocoSDK.getPaymentResult().clientTransactionId

        OnoSDK.completedScreenLoaded(
            clientTransactionId = errorTransactionId, wasSuccess = false
        )

        // With receipts enabled, no timer runs and the screen stays until the user acts.
        if (!receiptViewModel.isReceiptEnabled()) {
            timer.start()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Logged in onCreate, so it fires once per fragment creation rather than on every return
        // to the started state.
        trackingViewModel.trackEvent(
            EventType.SCREEN_VIEW, FlowType.CHARGE, screenName
        )
    }

    override fun init() {
        dataBinding?.retryButton?.setOnClickListener {
            val btnName = dataBinding?.retryButton?.text
            trackingViewModel.trackEvent(
                EventType.BUTTON_PRESSED,
                FlowType.CHARGE,
                screenName,
                mapOf(TrackingHelper.appendButtonName(btnName.toString()))
            )

            // The retry action depends on the error's sealed type, and then on its inner enum
            // value.
            when (val errorType = error.type) {
                is ErrorType.TransactionError -> {
                    when (errorType.type) {
                        // Both transaction error branches lead to the same dismiss.
                        TransactionErrorType.HTTP_WHITE_LIST -> onDismiss()
                        else -> onDismiss()
                    }
                }

                is ErrorType.TerminalError -> {
                    when (errorType.type) {
                        TerminalErrorType.ALLOCATION -> {
                            onDismiss()
                        }

                        TerminalErrorType.TERMINAL_CONNECTION,
                        TerminalErrorType.CLOUD_TERMINAL_CONNECTION -> {
                            // Reopens the connection flow only when a terminal is selected, it has
                            // a manufacturer and the router is a TerminalRouter; otherwise the tap
                            // does nothing. Terminals from the GARDAZO manufacturer are always
                            // passed as paired.
                            terminalViewModel.selectedTerminal.value?.let { terminal ->
                                terminal.manufacturer?.name?.let { manufacturerName ->
                                    if (router is TerminalRouter) {
                                        (router as TerminalRouter).showTerminalConnection(
                                            terminal.serialNumber,
                                            terminal.address,
                                            manufacturerName,
                                            terminal.isAllocated,
                                            terminal.isPaired || manufacturerName == Manufacturer.GARDAZO.name,
                                            terminalType = terminal.type?.name,
                                            connectionType = terminal.connectionType,
                                        )
                                    }
                                }
                            }
                        }

                        // Shows the terminal list limited to the view model's current terminal
                        // type.
                        TerminalErrorType.NO_TERMINALS_FOUND -> {
                            if (router is TerminalRouter) {
                                (router as TerminalRouter).showTerminalList(terminalViewModel.terminalType)
                            }
                        }

                        else -> {
                            // Marks the terminal error on the shared terminal view model before
                            // returning to the splash screen.
                            terminalViewModel.hasTerminalError = true
                            router.showSplash()
                        }
                    }
                }

                is ErrorType.ReceiptError -> {
                    // Leaves this screen first, then resends using the type and destination stored
                    // in the last receipt result; if either is missing, only the back step
                    // happens.
                    router.back()

                    val errorReceipt = receiptViewModel.receiptResult.value?.data
                    val errorReceiptType = errorReceipt?.type
                    val errorReceiptDestination = errorReceipt?.destination

                    // Retry the call using the same parameters
                    if (errorReceiptType != null && errorReceiptDestination != null) {
                        // The transaction id and the result map both come from the SDK's stored
                        // payment result.
                        receiptViewModel.sendReceipt(
                            type = errorReceiptType,
                            destination = errorReceiptDestination,
                            transactionId = YocoSDK.getPaymentResult().clientTransactionId,
                            paymentResultMap = YocoSDK.getPaymentResult().toMap()
                        )
                    }
                }

                else -> {
                    terminalViewModel.hasTerminalError = true
                    router.showSplash()
                }
            }
        }

        // Logs the press, then calls back twice, stepping back two screens.
        dataBinding?.bottomCancelButton?.setOnClickListener {
            val btnName = dataBinding?.bottomCancelButton?.text
            trackingViewModel.trackEvent(
                EventType.BUTTON_PRESSED,
                FlowType.CHARGE,
                screenName,
                mapOf(TrackingHelper.appendButtonName(btnName.toString()))
            )

            router.back()
            router.back()
        }

        dataBinding?.link?.setOnClickListener {
            // Only the HTTP_WHITE_LIST transaction error logs a button press for the link; every
            // error type still goes on to the receipt routing below.
            if (error.type is ErrorType.TransactionError) {
                when ((error.type as ErrorType.TransactionError).type) {
                    TransactionErrorType.HTTP_WHITE_LIST -> {
                        val btnName = dataBinding?.link?.text
                        trackingViewModel.trackEvent(
                            EventType.BUTTON_PRESSED,
                            FlowType.CHARGE,
                            screenName,
                            mapOf(TrackingHelper.appendButtonName(btnName.toString()))
                        )
                    }

                    else -> {
                    }
                }
            }

            // For payment and last-transaction-result routers, opens the receipt screen marked as
            // coming from an error; any other router ignores the tap.
            when (router) {
                is PaymentRouter -> {
                    (router as ReceiptRouter).showReceipt(
                        fromError = true
                    )
                }

                is LastTransactionResultRouter -> {
                    (router as ReceiptRouter).showReceipt(
                        fromError = true
                    )
                }
            }
        }

        // Logged under error.eventScreenName, the same value the screenName property returns.
        dataBinding?.alternateActionButton?.setOnClickListener {
            val btnName = dataBinding?.alternateActionButton?.text
            trackingViewModel.trackEvent(
                EventType.BUTTON_PRESSED,
                FlowType.CHARGE,
                error.eventScreenName,
                mapOf(TrackingHelper.appendButtonName(btnName.toString()))
            )

            // Only a TerminalRouter reacts, opening terminal selection with its navigation reset.
            when (router) {
                is TerminalRouter -> {
                    (router as TerminalRouter).showTerminalSelection(
                        resetNavigation = true
                    )
                }
            }
        }
        // These two clears run during init itself, right after the listeners are set, not when any
        // button is pressed.
        transactionViewModel.clearTransaction()
        terminalViewModel.clearTerminalState()
    }

    /**
     * Only logs the cancel as a button press named with the cancel string; the isAdded check makes
     * sure getString has an attached context.
     */
    override fun onCancel() {
        if (isAdded) {
            trackingViewModel.trackEvent(
                EventType.BUTTON_PRESSED,
                FlowType.CHARGE,
                screenName,
                mapOf(TrackingHelper.appendButtonName(getString(R.string.paymentsSdk_cancel_button)))
            )
        }
    }
}
