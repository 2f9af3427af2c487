/*
 * Shows the send-receipt and print-receipt controls and keeps their enabled state in step with
 * printer status and receipt-send results from activity-scoped view models. On view creation it
 * asks the print view model to check the printer and seeds the binding flags, then observers keep
 * them current: printing disables both buttons, and a successful send disables both until a
 * refresh timer re-enables them. An auto-print timer can open the print screen once when the
 * printer config requests it. The isSendingReceipt flag is shared by the receipt observer, the
 * printer-status observer and the refresh timer, so a status change during the delay does not
 * re-enable buttons early.
 */
package com.melvavik.payments.sdk.screens.receipt

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.melvavik.ono.common.modules.print.enums.OnoPrinterStatus
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.common.AppConstants
import com.melvavik.payments.sdk.common.BaseFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.databinding.FragmentReceiptControlsBinding
import com.melvavik.payments.sdk.extensions.isKhumoPrint
import com.melvavik.payments.sdk.presentation.ViewState
import com.melvavik.payments.sdk.presentation.printing.PrintViewModel
import com.melvavik.payments.sdk.presentation.receipt.ReceiptViewModel
import com.melvavik.payments.sdk.presentation.router.ReceiptRouter
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import com.melvavik.payments.sdk.screens.core.LastTransactionResultActivity
import com.melvavik.payments.sdk.screens.core.RefundActivity
import com.melvavik.payments.sdk.screens.error.data.ErrorBinding
import org.koin.androidx.viewmodel.ext.android.activityViewModel

internal class ReceiptControlsFragment : BaseFragment<ReceiptRouter>() {

    /**
     * Nulled in onDestroyView, and every use is a safe call, so a timer finishing after the view
     * is gone leaves the UI untouched.
     */
    private var dataBinding: FragmentReceiptControlsBinding? = null

    var error: ErrorBinding? = null
    /**
     * Becomes true only when autoPrintTimer finishes, after which later printer-config emissions
     * no longer start the timer.
     */
    var firstPrint = false
    /**
     * True from a successful send until the refresh timer finishes; while true, non-printing
     * statuses do not touch the buttons.
     */
    var isSendingReceipt = false

    override val screenName = TrackingHelper.ScreenName.RECEIPT_CONTROLS

    private val receiptViewModel: ReceiptViewModel by activityViewModel()
    private val printViewModel: PrintViewModel by activityViewModel()
    protected val trackingViewModel: EventTrackingViewModel by activityViewModel()

    /**
     * Only onFinish acts, after AUTOPRINT_TIMER_DURATION; the one-second ticks are ignored.
     */
    private val autoPrintTimer = object : CountDownTimer(AppConstants.AUTOPRINT_TIMER_DURATION, 1_000) {
        override fun onTick(timeLeft: Long) {}

        override fun onFinish() {
            router.showPrint()
            firstPrint = true
        }
    }

    // Re-enables the receipt controls a few seconds after a receipt was sent
    private val timer = object : CountDownTimer(AppConstants.RECEIPT_REFRESH_DELAY, 1000) {
        override fun onTick(timeLeft: Long) {}
        override fun onFinish() {
            // Recomputed rather than set to true, so a transaction error or a missing printer
            // still keeps the matching button disabled.
            dataBinding?.canSendReceipt = canSendReceipt()
                dataBinding?.canPrintReceipt = canPrintReceipt()

                isSendingReceipt = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read from the parent fragment's arguments under "error"; if absent, error stays null and
        // canSendReceipt returns true.
        parentFragment?.arguments?.getParcelable<ErrorBinding>("error")?.let {
            error = it
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dataBinding = DataBindingUtil.inflate<ViewDataBinding>(
            inflater, R.layout.fragment_receipt_controls, container, false
        ) as FragmentReceiptControlsBinding

        // Check printer status on print controls entry
        printViewModel.checkPrinter()

        // These flags use the printer status value at this moment and may be stale until the
        // printerStatus observer first fires.
        return dataBinding?.run {
            lifecycleOwner = viewLifecycleOwner

            this.receiptViewModel = this@ReceiptControlsFragment.receiptViewModel

            canSendReceipt = canSendReceipt()
            canPrintReceipt = canPrintReceipt()
            hasPrinter = hasPrinter()
            isPrinting = isPrinting()
            error = this@ReceiptControlsFragment.error

            root
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Added once per view, as they live as long as the view; a stop and start adds none
        addPrintObserver()
        addReceiptHandler()
    }

    private fun addPrintObserver() {
        // Each emission with autoPrint true starts the timer while firstPrint is still false.
        YocoSDK.printerConfig?.observe(viewLifecycleOwner, {
            if (it?.autoPrint == true && !firstPrint) {
                autoPrintTimer.start()
            }
        })

        printViewModel.printerStatus.observe(viewLifecycleOwner) {
            if (it == null) return@observe

            // Printing disables both buttons regardless of a pending send; any other status
            // restores them only outside the send delay window.
            if (it.data?.status == OnoPrinterStatus.Printing) {
                dataBinding?.canPrintReceipt = false
                dataBinding?.canSendReceipt = false
                dataBinding?.isPrinting = true
            } else if (!isSendingReceipt) {
                dataBinding?.canPrintReceipt = canPrintReceipt()
                dataBinding?.canSendReceipt = canSendReceipt()
                dataBinding?.isPrinting = false
            }
        }
    }

    private fun addReceiptHandler() {
        receiptViewModel.receiptResult.observe(viewLifecycleOwner) {
            if (it == null) return@observe

            // A SUCCESS with success true starts the delay; SUCCESS with false or null data
            // changes nothing, and any other status restores the buttons.
            if (it.status == ViewState.Status.SUCCESS) {
                it.data?.success?.let { success ->
                    if (success) {
                        dataBinding?.canSendReceipt = false
                        dataBinding?.canPrintReceipt = false
                        timer.start()
                        isSendingReceipt = true
                    }
                }
            } else {
                dataBinding?.canPrintReceipt = canPrintReceipt()
                dataBinding?.canSendReceipt = canSendReceipt()
                dataBinding?.isPrinting = false
            }
        }
    }

    override fun init() {
        dataBinding?.sendReceiptButton?.setOnClickListener {
            // The flow type follows the hosting activity, for example a RefundActivity host
            // reports REFUND and any unlisted host reports CHARGE.
            trackingViewModel.trackEvent(
                eventName = TrackingHelper.EventType.BUTTON_PRESSED,
                flowType = when (context) {
                    is LastTransactionResultActivity -> TrackingHelper.FlowType.LAST_TRANSACTION
                    is RefundActivity -> TrackingHelper.FlowType.REFUND
                    else -> TrackingHelper.FlowType.CHARGE
                },
                screenName = screenName,
                additionalProps = mapOf(
                    TrackingHelper.appendButtonName(dataBinding?.sendReceiptButton?.text.toString())
                )
            )

            router.showReceipt(true)
        }
        dataBinding?.printReceiptButton?.setOnClickListener {
            trackingViewModel.trackEvent(
                eventName = TrackingHelper.EventType.BUTTON_PRESSED,
                flowType = when (context) {
                    is LastTransactionResultActivity -> TrackingHelper.FlowType.LAST_TRANSACTION
                    is RefundActivity -> TrackingHelper.FlowType.REFUND
                    else -> TrackingHelper.FlowType.CHARGE
                },
                screenName = screenName,
                additionalProps = mapOf(
                    TrackingHelper.appendButtonName(dataBinding?.printReceiptButton?.text.toString())
                )
            )

            // The button state then follows the printerStatus observer, which disables both
            // buttons once the status reports Printing.
            printViewModel.startPrint()
        }
    }

    private fun hasPrinter(): Boolean {
        val printerStatus = printViewModel.printerStatusValue?.status

        // Example: not a Khumo print context and a null status gives false; a status of anything
        // other than NoDevice gives true.
        return context?.isKhumoPrint() == true || (printerStatus != null && printerStatus != OnoPrinterStatus.NoDevice)
    }

    private fun isPrinting(): Boolean =
        printViewModel.printerStatusValue?.status == OnoPrinterStatus.Printing

    /**
     * A null error gives true, so sending is allowed with no error or with a transaction error,
     * and blocked for other errors.
     */
    private fun canSendReceipt() = (error?.isTransactionError ?: true)

    private fun canPrintReceipt() = hasPrinter()

    override fun onDestroyView() {
        super.onDestroyView()

        // Dropping the binding here prevents holding the destroyed view hierarchy beyond the
        // view's lifetime.
        this.dataBinding = null
    }
}
