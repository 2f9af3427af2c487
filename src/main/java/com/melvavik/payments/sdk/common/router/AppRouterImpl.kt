/*
 * Shared base for activity routers that drive a Jetpack Navigation controller found through the
 * activity's nav host. Every navigation call goes through that lazily found controller and uses
 * the same fade options. showError skips navigating when the error screen is already the current
 * route. The block-back and hide-cancel id sets come from overridable getters but are read once
 * while this base class is built, before subclass fields are set, so overrides must not depend on
 * their own state. Finishing and result delivery go straight to the activity, and destination
 * changes are only logged here.
 */
package com.melvavik.payments.sdk.common.router

import android.content.Intent
import android.os.Bundle
import androidx.annotation.IdRes
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import androidx.navigation.fragment.DialogFragmentNavigator
import androidx.navigation.fragment.FragmentNavigator
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.presentation.router.Router
import com.melvavik.payments.sdk.screens.error.data.ErrorBinding
import com.melvavik.payments.sdk.screens.error.data.eventScreenNameValue
import com.melvavik.shared.extensions.TAG
import timber.log.Timber

abstract class AppRouterImpl(
    val activity: FragmentActivity,
    @IdRes protected val navHostId: Int
) : Router, NavController.OnDestinationChangedListener {

    /**
     * Looked up on first use, so the activity's view with navHostId must exist before any member
     * touches the controller.
     */
    val navController: NavController by lazy {
        Navigation.findNavController(activity, navHostId)
    }

    /**
     * Snapshot of the overridable getter taken during base construction, and isInBlockBackScreen
     * reads only this snapshot.
     */
    private val blockBackScreens = blockScreensSet
    val hideCancelScreens = hideCancelScreensSet

    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?
    ) {
        // Null when the nav host fragment is not found, and the log then shows [null].
        val backStacks = (activity.supportFragmentManager.findFragmentById(
            R.id.navHost
        ))?.childFragmentManager?.backStackEntryCount

        Timber.tag(TAG()).d(
            when (destination) {
                is FragmentNavigator.Destination -> "Navigating -> ${destination.className} [$backStacks]"
                is DialogFragmentNavigator.Destination -> "Navigating -> ${destination.className} [$backStacks]"
                else -> "Navigating -> ${destination.label} [$backStacks]"
            }
        )
    }

    /**
     * Each read builds a new instance from navOptionsBuilder, so callers never share one.
     */
    val navOptions: NavOptions
        get() = navOptionsBuilder.build()

    val navOptionsBuilder: NavOptions.Builder
        get() = NavOptions.Builder().apply {
            setEnterAnim(R.anim.fade_in)
            setExitAnim(R.anim.fade_out)
            setPopEnterAnim(R.anim.fade_in)
            setPopExitAnim(R.anim.fade_out)
        }

    /**
     * Opens the graph's start destination on a fresh back stack. setGraph alone does that only for a
     * graph that differs from the current one; an equal graph keeps its back stack.
     */
    protected fun setGraph(graph: NavGraph) {
        if (navController.graph == graph) {
            navController.navigate(graph.startDestinationId, null, NavOptions.Builder().setPopUpTo(graph.id, true).build())
        } else {
            navController.setGraph(graph, null)
        }
    }

    override fun showError(error: ErrorBinding) {
        // Skips navigation while the error screen is already shown, so repeated errors do not
        // stack error screens; the binding travels under the "error" key.
        if (currentRoute != R.id.error_info) {
            Timber.tag(TAG()).i("showError: ${error.eventScreenNameValue}")
            navController.navigate(
                R.id.error_info,
                Bundle().also {
                    it.putParcelable("error", error)
                },
                navOptions
            )
        }
    }

    override fun back() {
        Timber.tag(TAG()).i("back")
        navController.popBackStack()
    }

    override fun back(fragmentId: Int) {
        Timber.tag(TAG()).i("back")
        // Pops down to fragmentId and keeps it on top; the boolean result of the pop is dropped,
        // so an id not on the stack changes nothing.
        navController.popBackStack(fragmentId, false)
    }

    override fun finish(resultCode: Int, resultIntent: Intent?) {
        Timber.tag(TAG()).i("finish resultCode: $resultCode")
        // The result is set before finish so that it is delivered with the closing activity.
        activity.setResult(resultCode, resultIntent)
        activity.finish()
    }

    override fun finish() {
        Timber.tag(TAG()).i("finish")
        activity.finish()
    }

    override fun navigationUp(): Boolean {
        Timber.tag(TAG()).i("navigationUp")
        // Returns false when the controller has nothing to navigate up to.
        return navController.navigateUp()
    }

    override val blockScreensSet: Set<Int>
        get() = setOf(
            R.id.splash,
            R.id.error_info
        )

    override val hideCancelScreensSet: Set<Int>
        get() = setOf(
            R.id.splash,
            R.id.integrated_terminal_tip,
            R.id.integrated_terminal_custom_amount_tip
        )

    override fun isInRootScreen(): Boolean {
        // Counts the nav host's child back stack entries: a missing host gives null and so false,
        // and 0 or 1 entries count as root, e.g. 1 gives true and 2 gives false.
        return (activity.supportFragmentManager.findFragmentById(navHostId))?.childFragmentManager?.backStackEntryCount.let {
            it != null && it <= 1
        }
    }

    override fun isInBlockBackScreen(): Boolean {
        // A null current destination is never in the set, so this then returns false.
        return navController.currentDestination?.id in blockBackScreens
    }

    override val currentRoute: Int
        get() = navController.currentDestination?.id ?: -1
}
