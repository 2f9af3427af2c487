/*
 * Drives navigation for a PrintActivity inside the printHost container, with login, print,
 * print-error and generic error routes on one NavController. showSplash loads print_nav_graph with
 * splash as its start, and the show* methods then move between its destinations. Each show* method
 * skips navigation while the controller is already on its target, so repeated calls never push a
 * second copy. The router registers itself as a destination listener when it is built and sets the
 * activity's cancel button on each change, until clearListeners removes it.
 */
package com.melvavik.payments.sdk.common.router

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.presentation.router.AuthRouter
import com.melvavik.payments.sdk.presentation.router.PrintingRouter
import com.melvavik.payments.sdk.screens.core.PrintActivity
import com.melvavik.payments.sdk.screens.error.data.ErrorBinding
import com.melvavik.payments.sdk.screens.error.data.eventScreenNameValue
import com.melvavik.shared.extensions.TAG
import timber.log.Timber

internal class PrintRouterImpl(
    activity: PrintActivity
) : AppRouterImpl(activity, R.id.printHost), AuthRouter, PrintingRouter {

    /**
     * Passed to the base router as the blocked destinations; being a getter, it builds a new set
     * on every read.
     */
    override val blockScreensSet: Set<Int>
        get() = setOf(
            R.id.print_error,
            R.id.print
        )

    override val hideCancelScreensSet: Set<Int>
        get() = setOf(R.id.print)

    private val printScreens = setOf(
        R.id.print,
        R.id.print_error
    )

    init {
        // Registered at construction so onDestinationChanged fires from the first navigation on;
        // it stays registered until clearListeners runs.
        navController.addOnDestinationChangedListener(this)
    }

    override fun showLogin() {
        if (currentRoute != R.id.printing_login) {
            Timber.tag(TAG()).i("showPrintLogin")
            navController.navigate(
                resId = R.id.printing_login,
                args = null,
                navOptions = navOptions
            )
        }
    }

    override fun showPrint() {
        if (currentRoute != R.id.print) {
            Timber.tag(TAG()).i("showPrint")
            (activity as PrintActivity).showCancelButton(false)
            navController.navigate(
                resId = R.id.print,
                args = null,
                navOptions = navOptions
            )
        }
    }

    override fun showPrintError(error: ErrorBinding) {
        if (currentRoute != R.id.print_error) {
            Timber.tag(TAG()).i("showPrintError")
            val bundle = Bundle()
            // The value is stored under the "error" key.
            bundle.putParcelable("error", error)
            navController.navigate(
                resId = R.id.print_error,
                args = bundle,
                navOptions = navOptions
            )
        }
    }

    override fun isInPrintScreen(): Boolean {
        // currentDestination is null while the back stack is empty, and a null id is never in the
        // set, so the result is then false.
        return printScreens.contains(navController.currentDestination?.id)
    }

    override fun showSplash() {
        Timber.tag(TAG()).i("showSplash")
        // The fragment at navHostId must be a NavHostFragment; if it is missing or of another
        // type, the cast throws.
        val host = (activity.supportFragmentManager.findFragmentById(navHostId) as NavHostFragment)
        val graph = host.navController.navInflater.inflate(R.navigation.print_nav_graph)
        graph.setStartDestination(R.id.splash)

        setGraph(graph)
    }

    override fun showError(error: ErrorBinding) {
        if (currentRoute != R.id.error_info) {
            Timber.tag(TAG()).i("showError: ${error.eventScreenNameValue}")
            val bundle = Bundle()
            bundle.putParcelable("error", error)
            this.navController.navigate(
                resId = R.id.error_info,
                args = bundle,
                navOptions = navOptions
            )
        }
    }

    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
        super.onDestinationChanged(controller, destination, arguments)

        // Every destination change sets the button one way or the other: hidden for ids in
        // hideCancelScreens and shown for all others.
        if (hideCancelScreens.contains(destination.id)) {
            (activity as PrintActivity).showCancelButton(false)
        } else {
            (activity as PrintActivity).showCancelButton(true)
        }
    }

    override fun clearListeners() {
        this.navController.removeOnDestinationChangedListener(this)
    }
}
