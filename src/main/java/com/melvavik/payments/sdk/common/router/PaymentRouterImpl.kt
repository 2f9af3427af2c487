package com.melvavik.payments.sdk.common.router

import android.os.Bundle

import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment

import com.melvavik.ono.common.modules.terminal.enums.ConnectionType
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.presentation.router.PaymentRouter
import com.melvavik.payments.sdk.screens.core.PaymentActivity
import com.melvavik.payments.sdk.screens.error.data.ErrorBinding
import com.melvavik.payments.sdk.screens.error.data.eventScreenNameValue
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType
import com.melvavik.payments.sdk.screens.transaction.TransactionInfoFragmentBase
import com.melvavik.shared.extensions.TAG

import timber.log.Timber

/**
 * Payment flow router: decides which destination in the payment graph is shown and with what
 * arguments. Each show method skips navigating when its destination is already current, so a
 * repeated call never stacks a duplicate copy of the same screen.
 */
class PaymentRouterImpl(activity: PaymentActivity) :
    AppRouterImpl(activity, R.id.navHost), PaymentRouter {

    /**
     * Initialisers run in declaration order, so this runs before the sets below are assigned. A
     * listener callback reached from here must not read them.
     */
    init {
        navController.addOnDestinationChangedListener(this)
    }

    private val transactionScreens = setOf(
        R.id.transaction_info,
        R.id.transaction_processing,
        R.id.transaction_signature,
        R.id.transaction_complete,
        R.id.transaction_print,
        R.id.transaction_print_error
    )

    private val printScreens = setOf(
        R.id.transaction_print,
        R.id.transaction_print_error
    )

    /**
     * Last terminal type chosen, starting at QPOS_MINI. Methods that take a nullable type keep
     * this value when passed null, and later screens such as terminal selection receive it.
     */
    private var selectedTerminalType: TerminalType = TerminalType.QPOS_MINI

    /**
     * Union with the base set, so entries from the parent class are kept.
     */
    override val blockScreensSet: Set<Int>
        get() = setOf(
            R.id.terminal_tip,
            R.id.terminal_connect,
            R.id.transaction_processing,
            R.id.bluetooth_troubleshooting,
            R.id.transaction_info,
            R.id.receipt
        ) + super.blockScreensSet

    /**
     * Union with the base set, so entries from the parent class are kept.
     */
    override val hideCancelScreensSet: Set<Int>
        get() = setOf(
            R.id.terminal_update,
            R.id.transaction_warning_dialog,
            R.id.transaction_warning_fragment,
            R.id.transaction_processing,
            R.id.transaction_retry_auth,
            R.id.transaction_complete,
            R.id.receipt,
            R.id.error,
            R.id.error_info,
            R.id.receipt_progress,
            R.id.print,
            R.id.transaction_print,
            R.id.printing_title
        ) + super.hideCancelScreensSet

    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?
    ) {
        super.onDestinationChanged(controller, destination, arguments)

        // The cancel button shows on every destination outside hideCancelScreens and is updated on
        // each change.
        if (hideCancelScreens.contains(destination.id)) {
            (activity as PaymentActivity).showCancelButton(false)
        } else {
            (activity as PaymentActivity).showCancelButton(true)
        }
    }

    override fun showSplash() {
        Timber.tag(TAG()).i("showSplash")
        val host = activity.supportFragmentManager.findFragmentById(navHostId) as NavHostFragment
        val graph = host.navController.navInflater
            .inflate(R.navigation.payment_nav_graph)

        // The start destination is forced to splash whatever the inflated graph declares. setGraph
        // then replaces the whole back stack.
        graph.setStartDestination(R.id.splash)

        setGraph(graph)
    }

    override fun showLogin() {
        if (currentRoute != R.id.payment_login) {
            Timber.tag(TAG()).i("showLogin")
            navController.navigate(R.id.payment_login, null, navOptions)
        }
    }

    override fun showTroubleshooting(type: TerminalType?) {
        if (currentRoute != R.id.bluetooth_troubleshooting) {
            Timber.tag(TAG()).i("showBluetoothTroubleshooting")
            selectedTerminalType = type ?: selectedTerminalType
            val args = Bundle().apply {
                putString("terminal_type", selectedTerminalType.name)
            }
            navController.navigate(R.id.bluetooth_troubleshooting, args, navOptions)
        }
    }

    override fun showTerminalSelection(resetNavigation: Boolean) {
        if (currentRoute != R.id.terminal_select) {
            Timber.tag(TAG()).i("showTerminalSelection")
            // With resetNavigation, the current destination is popped inclusively, so Back from
            // selection does not return to it.
            val options = if (resetNavigation) {
                navOptionsBuilder.apply {
                    setPopUpTo(currentRoute, true, false)
                }.build()
            } else {
                navOptions
            }

            val args = Bundle().apply {
                putString("terminal_type", selectedTerminalType.name)
            }

            navController.navigate(R.id.terminal_select, args, options)
        }
    }

    override fun showTerminalOnInfo(type: TerminalType) {
        if (currentRoute != R.id.terminal_on_info) {
            Timber.tag(TAG()).i("showTerminalOnInstruction: ${type.name}")
            selectedTerminalType = type
            val args = Bundle().apply {
                putString("terminal_type", type.name)
            }

            navController.navigate(
                R.id.terminal_on_info,
                args,
                navOptions
            )
        }
    }

    override fun showTerminalInfo(type: TerminalType) {
        if (currentRoute != R.id.terminal_info) {
            Timber.tag(TAG()).i("showPairingInstruction: ${type.name}")
            selectedTerminalType = type

            val args = Bundle().apply {
                putString("terminal_type", type.name)
            }

            navController.navigate(
                R.id.terminal_info,
                args,
                navOptions
            )
        }
    }

    override fun showTerminalList(type: TerminalType) {
        if (currentRoute != R.id.terminal_list) {
            Timber.tag(TAG()).i("showPairingList ${type.name}")
            selectedTerminalType = type

            val args = Bundle().apply {
                putString("terminal_type", type.name)
            }

            navController.navigate(
                R.id.terminal_list,
                args,
                navOptions
            )
        }
    }

    override fun showTerminalUpdate() {
        if (currentRoute != R.id.terminal_update) {
            Timber.tag(TAG()).i("showTerminalUpdate")
            navController.navigate(R.id.terminal_update, null, navOptions)
        }
    }

    override fun showTerminalTip(type: TerminalType?) {
        if (currentRoute != R.id.terminal_tip) {
            Timber.tag(TAG()).i("showTerminalTip")
            selectedTerminalType = type ?: selectedTerminalType
            val args = Bundle().apply {
                putString("terminal_type", selectedTerminalType.name)
            }
            navController.navigate(R.id.terminal_tip, args, navOptions)
        }
    }

    override fun showIntegratedTerminalTip() {
        if (currentRoute != R.id.integrated_terminal_tip) {
            Timber.tag(TAG()).i("showIntegratedTerminalTip")
            navController.navigate(R.id.integrated_terminal_tip)
        }
    }

    override fun showIntegratedTerminalTipCustomAmount() {
        if (currentRoute != R.id.integrated_terminal_custom_amount_tip) {
            Timber.tag(TAG()).i("showIntegratedTerminalCustomAmountTip")
            navController.navigate(R.id.integrated_terminal_custom_amount_tip)
        }
    }

    override fun showTerminalConnection(
        serialNumber: String?,
        address: String,
        manufacturer: String,
        isAllocated: Boolean,
        isPaired: Boolean,
        fromSavedTerminal: Boolean,
        fromTerminalTypeSelection: TerminalType?,
        terminalType: String?,
        connectionType: ConnectionType?
    ) {
        if (currentRoute != R.id.terminal_connect) {
            Timber.tag(TAG()).i("showPairingConnection")
            (activity as PaymentActivity).setConnectingToSavedTerminal(
                fromSavedTerminal
            )
            (activity as PaymentActivity).setConnectingToSavedTerminalFromSelection(
                fromTerminalTypeSelection
            )
            // Maps the manufacturer string to a terminal type. For example, "MIURA" gives PRO_LITE
            // and "NEXGO" gives N86. GARDAZO and any unrecognised manufacturer both end as
            // QPOS_MINI.
            selectedTerminalType = when {
                (selectedTerminalType != TerminalType.QPOS_MINI && manufacturer == Manufacturer.GARDAZO.name) -> TerminalType.QPOS_MINI
                (manufacturer == Manufacturer.MIURA.name) -> TerminalType.PRO_LITE
                (manufacturer == Manufacturer.DATECS.name) -> TerminalType.BLUEPAD_55
                (manufacturer == Manufacturer.KOZEN.name) -> TerminalType.P5
                (manufacturer == Manufacturer.NEXGO.name) -> TerminalType.N86
                else -> TerminalType.QPOS_MINI
            }

            val args = Bundle().apply {
                putString("serial_number", serialNumber)
                putString("address", address)
                putString("manufacturer", manufacturer)
                putBoolean("is_allocated", isAllocated)
                putBoolean("is_paired", isPaired)
                // The connect screen receives the caller's terminalType string, not
                // selectedTerminalType. The mapped value above is only kept for later screens.
                putString("terminal_type", terminalType)
                putString("connection_type", connectionType?.name)
                putBoolean("from_saved_terminal", fromSavedTerminal)
            }
            navController.navigate(R.id.terminal_connect, args, navOptions)
        }
    }

    override fun showBluetoothInstruction() {
        Timber.tag(TAG()).i("showBluetoothInstruction")
        (activity as PaymentActivity).showBluetoothDialog()
    }

    override fun showLocationInstruction() {
        Timber.tag(TAG()).i("showLocationInstruction")
        (activity as PaymentActivity).showLocationDialog()
    }

    override fun showStartTransaction(type: TerminalType?) {
        if (currentRoute != R.id.transaction_info) {
            Timber.tag(TAG()).i("showStartTransaction")
            selectedTerminalType = type ?: selectedTerminalType
            val args = Bundle().apply {
                putString("terminal_type", selectedTerminalType.name)
            }

            (activity as PaymentActivity).setConnectingToSavedTerminal(false)
            navController.navigate(
                R.id.transaction_info,
                args,
                navOptions
            )
        }
    }

    override fun showProcessingTransaction() {
        // Once processing, completion, the receipt or an error is showing, a later call cannot
        // send the flow back to the processing screen.
        if (currentRoute != R.id.transaction_processing
            && currentRoute != R.id.transaction_complete
            && currentRoute != R.id.receipt
            && currentRoute != R.id.error_info
        ) {
            Timber.tag(TAG()).i("showProcessingTransaction")
            navController.navigate(R.id.transaction_processing, null, navOptions)
        }
    }

    override fun showTransactionWarning() {

        // The warning is not shown over a completed transaction or an error. It is also not shown
        // again if either warning variant is already current.
        if (currentRoute != R.id.transaction_warning_fragment
            && currentRoute != R.id.transaction_warning_dialog
            && currentRoute != R.id.transaction_complete
            && currentRoute != R.id.error_info
        ) {

            // The isTablet resource decides the variant: a full fragment on large screens, a
            // dialog otherwise.
            val isLargeScreen =
                activity.resources.getBoolean(R.bool.isTablet)

            if (isLargeScreen) {
                Timber.tag(TAG()).i("showTransactionWarningFragment")
                navController.navigate(R.id.transaction_warning_fragment, null, navOptions)
            } else {
                Timber.tag(TAG()).i("showTransactionWarningDialog")
                navController.navigate(R.id.transaction_warning_dialog, null, navOptions)
            }
        }
    }

    override fun showEmvAppSelection(
        transactionInfoFragmentBase: TransactionInfoFragmentBase,
        items: List<String>
    ) {

        if (currentRoute != R.id.emv_app_selection) {
            Timber.tag(TAG()).i("showEmvAppSelection")
            val args = Bundle().apply {
                putStringArray(" emv_apps", items.toTypedArray())
            }
            navController.navigate(R.id.emv_app_selection, args, navOptions)
        }
    }

    override fun showSignature() {
        if (currentRoute != R.id.transaction_signature) {
            Timber.tag(TAG()).i("showSignature")
            navController.navigate(R.id.transaction_signature, null, navOptions)
        }
    }

    override fun showRetryAuth() {
        if (currentRoute != R.id.transaction_retry_auth) {
            Timber.tag(TAG()).i("showRetryAuth")
            navController.navigate(R.id.transaction_retry_auth, null, navOptions)
        }
    }

    override fun showCompleteTransaction() {
        if (currentRoute != R.id.transaction_complete) {
            Timber.tag(TAG()).i("showCompleteTransaction")
            navController.navigate(R.id.transaction_complete, null, navOptions)
        }
    }

    override fun showError(error: ErrorBinding) {
        if (currentRoute != R.id.error_info) {
            Timber.tag(TAG()).i("showError: ${error.eventScreenNameValue}")

            val args = Bundle().apply {
                putParcelable("error", error)
            }

            navController.navigate(R.id.error_info, args, navOptions)
        }
    }

    override fun showTerminalConnected() {
    }

    override fun showReceipt(fromError: Boolean, error: ErrorBinding?) {
        if (currentRoute != R.id.receipt) {
            Timber.tag(TAG()).i("showReceipt")
            val args = Bundle().apply {
                putBoolean("from_error", fromError)
                // The error is null when the receipt is not reached from an error. The key is
                // still written, holding null.
                putParcelable("error", error)
            }
            navController.navigate(R.id.receipt, args, navOptions)
        }
    }

    override fun showReceiptProgress() {
        if (currentRoute != R.id.receipt_progress) {
            Timber.tag(TAG()).i("showReceiptProgress")
            navController.navigate(R.id.receipt_progress, null, navOptions)
        }
    }

    override fun showHtmlReceipt(html: String) {
        // Unlike the other methods, this one only navigates from the receipt screen. Called from
        // anywhere else, it does nothing.
        if (currentRoute == R.id.receipt) {
            Timber.tag(TAG()).i("showHtmlReceipt")
            val args = Bundle().apply {
                putString("html_receipt", html)
            }
            navController.navigate(R.id.receiptViewFragment, args, navOptions)
        }
    }

    /**
     * False when there is no current destination, because a null id is never in the set.
     */
    override fun isInTransactionScreen(): Boolean = transactionScreens.contains(
        navController.currentDestination?.id
    )

    override fun isInPrintScreen(): Boolean = printScreens.contains(
        navController.currentDestination?.id
    )

    /**
     * Removes the listener registered in init. Without it, this router keeps receiving destination
     * changes.
     */
    override fun clearListeners() {
        navController.removeOnDestinationChangedListener(this)
    }

    override fun showPrint() {
        if (currentRoute != R.id.transaction_print) {
            Timber.tag(TAG()).i("showPrint")
            navController.navigate(R.id.transaction_print, null, navOptions)
        }
    }

    override fun showPrintError(error: ErrorBinding) {
        if (currentRoute != R.id.print_error) {
            Timber.tag(TAG()).i("showPrintError")
            val args = Bundle().apply {
                putParcelable("error", error)
            }
            navController.navigate(R.id.transaction_print_error, args, navOptions)
        }
    }

    override fun showUnableToCancel() {
        if (currentRoute != R.id.transaction_unable_to_cancel) {
            Timber.tag(TAG()).i("showUnableToCancel")
            navController.navigate(R.id.transaction_unable_to_cancel, null, navOptions)
        }
    }

}
