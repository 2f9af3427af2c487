/*
 * Router for the last-transaction-result activity, adding splash, completion, receipt, receipt
 * progress and print screens to the base router's navigation. It registers itself as destination
 * listener during construction, and on every destination change it toggles the activity's cancel
 * button by checking the hide-cancel set; clearListeners removes that registration. Each show
 * method navigates with the shared fade options only when the target is not already the current
 * route. The exception is showSplash, which reloads the graph with splash as start and so begins
 * on a fresh back stack.
 */
package com.melvavik.payments.sdk.common.router

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.presentation.router.LastTransactionResultRouter
import com.melvavik.payments.sdk.screens.core.LastTransactionResultActivity
import com.melvavik.payments.sdk.screens.error.data.ErrorBinding
import com.melvavik.shared.extensions.TAG
import timber.log.Timber

class LastTransactionResultRouterImpl(
    activity: LastTransactionResultActivity
) : AppRouterImpl(activity, R.id.navHost), LastTransactionResultRouter {

    /**
     * Both the print screen and its error screen count as print screens for isInPrintScreen.
     */
    private val printScreens = setOf(R.id.transaction_print, R.id.transaction_print_error)

    init {
        // Triggers the lazy controller lookup, so the activity's nav host must already exist when
        // this router is built.
        navController.addOnDestinationChangedListener(this)
    }

    override val blockScreensSet: Set<Int>
        get() = setOf(R.id.receipt) + super.blockScreensSet

    override val hideCancelScreensSet: Set<Int>
        get() = setOf(
            R.id.transaction_complete,
            R.id.receipt,
            R.id.receipt_progress
        ) + super.hideCancelScreensSet

    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?
    ) {
        super.onDestinationChanged(controller, destination, arguments)
        // The constructor only accepts LastTransactionResultActivity, so the casts hold; e.g.
        // reaching receipt hides the cancel button and reaching error_info shows it.
        if (destination.id in hideCancelScreens) {
            (activity as LastTransactionResultActivity).showCancelButton(false)
        } else {
            (activity as LastTransactionResultActivity).showCancelButton(true)
        }
    }

    override fun showSplash() {
        Timber.tag(TAG()).i("showSplash")
        // Throws if the nav host fragment is missing or is not a NavHostFragment.
        val navGraph = (activity.supportFragmentManager.findFragmentById(navHostId) as NavHostFragment).navController.navInflater.inflate(
            R.navigation.last_tranaction_result_nav_graph
        )

        // Forces splash as start whatever the inflated graph declares, and setGraph then opens it
        // on a fresh back stack.
        navGraph.setStartDestination(R.id.splash)
        setGraph(navGraph)
    }

    override fun showCompleteTransaction() {
        if (currentRoute != R.id.transaction_complete) {
            Timber.tag(TAG()).i("showCompleteTransaction")
            navController.navigate(
                R.id.transaction_complete,
                null,
                navOptions
            )
        }
    }

    override fun showReceipt(fromError: Boolean, error: ErrorBinding?) {
        if (currentRoute != R.id.receipt) {
            Timber.tag(TAG()).i("showReceipt")
            navController.navigate(
                R.id.receipt,
                Bundle().also {
                    // error may be null and is stored as is, next to the from_error flag.
                    it.putParcelable("error", error)
                    it.putBoolean("from_error", fromError)
                },
                navOptions
            )
        }
    }

    override fun showReceiptProgress() {
        if (currentRoute != R.id.receipt_progress) {
            Timber.tag(TAG()).i("showReceiptProgress")
            navController.navigate(
                R.id.receipt_progress,
                null,
                navOptions
            )
        }
    }

    override fun showPrint() {
        if (currentRoute != R.id.transaction_print) {
            Timber.tag(TAG()).i("showPrint")
            navController.navigate(
                R.id.transaction_print,
                null,
                navOptions
            )
        }
    }

    override fun showPrintError(error: ErrorBinding) {
        // Guards against stacking a second print error screen on top of one already shown.
        if (currentRoute != R.id.transaction_print_error) {
            Timber.tag(TAG()).i("showPrintError")
            navController.navigate(
                R.id.transaction_print_error,
                Bundle().also {
                    it.putParcelable("error", error)
                },
                navOptions
            )
        }
    }

    override fun isInPrintScreen(): Boolean {
        return navController.currentDestination?.id in printScreens
    }

    override fun clearListeners() {
        // Undoes the registration made in init, after which navigation no longer toggles the
        // cancel button.
        navController.removeOnDestinationChangedListener(this)
    }
}
