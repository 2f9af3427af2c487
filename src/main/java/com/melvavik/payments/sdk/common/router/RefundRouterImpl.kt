/*
 * Drives navigation for a RefundActivity inside the refundHost container. showSplash loads
 * refund_nav_graph starting at refund_splash, and the other routes lead through login, completion,
 * receipt progress, receipt, transaction printing and errors. Each navigating method except
 * showSplash does nothing while the controller already sits on its target, so duplicate calls add
 * no back-stack entries. Print state is judged from the current destination alone. The cancel
 * button follows every destination change through the listener added in init, which clearListeners
 * removes.
 */
package com.melvavik.payments.sdk.common.router

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.presentation.router.RefundRouter
import com.melvavik.payments.sdk.screens.core.RefundActivity
import com.melvavik.payments.sdk.screens.error.data.ErrorBinding
import com.melvavik.payments.sdk.screens.error.data.eventScreenNameValue
import com.melvavik.shared.extensions.TAG
import timber.log.Timber

internal class RefundRouterImpl(
    activity: RefundActivity
) : AppRouterImpl(activity, R.id.refundHost), RefundRouter {

    override val blockScreensSet: Set<Int>
        get() = setOf(
            R.id.refund_complete,
            R.id.refund_receipt
        )

    /**
     * Unlike blockScreensSet, this set also lists receipt_progress.
     */
    override val hideCancelScreensSet: Set<Int>
        get() = setOf(
            R.id.refund_complete,
            R.id.refund_receipt,
            R.id.receipt_progress
        )

    /**
     * The error destination is included, so a failed print still counts as being on a print screen
     * for isInPrintScreen.
     */
    private val printScreens = setOf(
        R.id.transaction_print,
        R.id.transaction_print_error
    )

    init {
        navController.addOnDestinationChangedListener(this)
    }

    override fun showSplash() {
        Timber.tag(TAG()).i("showRefundSplash")
        val host = (activity.supportFragmentManager.findFragmentById(navHostId) as NavHostFragment)
        val graph = host.navController.navInflater.inflate(R.navigation.refund_nav_graph)
        // setStartDestination overrides the start declared in the inflated graph, so the flow
        // opens on refund_splash.
        graph.setStartDestination(R.id.refund_splash)

        setGraph(graph)
    }

    override fun showRefund() {
        // The target is refund_login; a second call while already there does nothing.
        if (currentRoute != R.id.refund_login) {
            Timber.tag(TAG()).i("showRefundLogin")
            navController.navigate(
                resId = R.id.refund_login,
                args = null,
                navOptions = navOptions
            )
        }
    }

    override fun showCompleteRefund() {
        if (currentRoute != R.id.refund_complete) {
            Timber.tag(TAG()).i("showCompleteRefund")
            navController.navigate(
                resId = R.id.refund_complete,
                args = null,
                navOptions = navOptions
            )
        }
    }

    /**
     * When the controller is already on refund_receipt, the new fromError and error values are
     * dropped, even if they differ from the ones passed earlier.
     */
    override fun showReceipt(fromError: Boolean, error: ErrorBinding?) {
        if (currentRoute != R.id.refund_receipt) {
            Timber.tag(TAG()).i("showRefundReceipt")
            val bundle = Bundle()
            bundle.putBoolean("from_error", fromError)
            // A null error is stored as null under "error". from_error is always written.
            bundle.putParcelable("error", error)
            navController.navigate(
                resId = R.id.refund_receipt,
                args = bundle,
                navOptions = navOptions
            )
        }
    }

    override fun showReceiptProgress() {
        if (currentRoute != R.id.receipt_progress) {
            Timber.tag(TAG()).i("showReceiptProgress")
            navController.navigate(
                resId = R.id.receipt_progress,
                args = null,
                navOptions = navOptions
            )
        }
    }

    override fun showError(error: ErrorBinding) {
        if (currentRoute != R.id.error_info) {
            Timber.tag(TAG()).i("showRefundError: ${error.eventScreenNameValue}")
            val bundle = Bundle()
            // Uses the same "error" key as showPrintError and showReceipt.
            bundle.putParcelable("error", error)
            navController.navigate(
                resId = R.id.error_info,
                args = bundle,
                navOptions = navOptions
            )
        }
    }

    override fun showPrint() {
        // The guard and the target both use transaction_print, which is one of the ids checked by
        // isInPrintScreen.
        if (currentRoute != R.id.transaction_print) {
            Timber.tag(TAG()).i("showPrint")
            navController.navigate(
                resId = R.id.transaction_print,
                args = null,
                navOptions = navOptions
            )
        }
    }

    override fun showPrintError(error: ErrorBinding) {
        if (currentRoute != R.id.transaction_print_error) {
            Timber.tag(TAG()).i("showPrintError")
            val bundle = Bundle()
            bundle.putParcelable("error", error)
            navController.navigate(
                resId = R.id.transaction_print_error,
                args = bundle,
                navOptions = navOptions
            )
        }
    }

    override fun isInPrintScreen(): Boolean {
        // Returns false when there is no current destination, because a null id never matches.
        return printScreens.contains(navController.currentDestination?.id)
    }

    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
        super.onDestinationChanged(controller, destination, arguments)

        // Runs after the base handling. Ids in hideCancelScreens hide the button, and every other
        // destination shows it.
        if (hideCancelScreens.contains(destination.id)) {
            (activity as RefundActivity).showCancelButton(false)
        } else {
            (activity as RefundActivity).showCancelButton(true)
        }
    }

    override fun clearListeners() {
        // Undoes the registration made in init. Until it runs, the controller keeps a reference to
        // this router and, through it, to the activity.
        this.navController.removeOnDestinationChangedListener(this)
    }
}
