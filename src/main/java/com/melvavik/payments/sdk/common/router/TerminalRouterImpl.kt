/*
 * Routes the terminal pairing flow for a PairingActivity on terminalNavHost: splash, login,
 * terminal selection, power-on and pairing info, terminal list, troubleshooting, connection,
 * update and the connected screen. A selectedTerminalType, starting at QPOS_MINI, is carried from
 * call to call. The info, on-info and list routes overwrite it, showTroubleshooting keeps it when
 * given null, and showTerminalConnection derives it again from the manufacturer. Selection and
 * troubleshooting pass it on as the "terminal_type" argument by enum name. Every navigating route
 * except showSplash is skipped while already on its target, and cancel-button visibility follows
 * destination changes until clearListeners runs.
 */
package com.melvavik.payments.sdk.common.router

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import com.melvavik.ono.common.modules.terminal.enums.ConnectionType
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.presentation.router.TerminalRouter
import com.melvavik.payments.sdk.screens.core.PairingActivity
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType
import com.melvavik.shared.extensions.TAG
import timber.log.Timber

internal class TerminalRouterImpl(
    activity: PairingActivity
) : AppRouterImpl(activity, R.id.terminalNavHost), TerminalRouter {
    /**
     * Held only in this router's memory, so a new router starts again at QPOS_MINI whatever was
     * chosen before.
     */
    private var selectedTerminalType: TerminalType = TerminalType.QPOS_MINI

    /**
     * Adds the connection, troubleshooting and connected screens to whatever the base router
     * already blocks; the union is rebuilt on each read.
     */
    override val blockScreensSet: Set<Int>
        get() = setOf(
            R.id.terminal_connect,
            R.id.bluetooth_troubleshooting,
            R.id.terminal_connected
        ).plus(super.blockScreensSet)

    override val hideCancelScreensSet: Set<Int>
        get() = setOf(
            R.id.terminal_update,
            R.id.terminal_connected
        ).plus(super.hideCancelScreensSet)

    init {
        navController.addOnDestinationChangedListener(this)
    }

    override fun showSplash() {
        Timber.tag(TAG()).i("showSplash")
        val host = (activity.supportFragmentManager.findFragmentById(navHostId) as NavHostFragment)
        val graph = host.navController.navInflater.inflate(R.navigation.pairing_nav_graph)
        graph.setStartDestination(R.id.splash)

        setGraph(graph)
    }

    override fun showLogin() {
        if (currentRoute != R.id.pairing_login) {
            Timber.tag(TAG()).i("showLogin")
            navController.navigate(
                resId = R.id.pairing_login,
                args = null,
                navOptions = navOptions
            )
        }
    }

    override fun showTroubleshooting(type: TerminalType?) {
        if (currentRoute != R.id.bluetooth_troubleshooting) {
            Timber.tag(TAG()).i("showBluetoothTroubleshooting")
            // Example: after showTerminalInfo(P5), showTroubleshooting(null) keeps P5 and sends
            // "P5"; with no earlier choice it sends "QPOS_MINI".
            selectedTerminalType = type ?: selectedTerminalType
            val bundle = Bundle()
            bundle.putString("terminal_type", selectedTerminalType.name)
            this.navController.navigate(R.id.bluetooth_troubleshooting, bundle, navOptions)
        }
    }

    override fun showTerminalSelection(resetNavigation: Boolean) {
        if (currentRoute != R.id.terminal_select) {
            Timber.tag(TAG()).i("showTerminalSelection")
            // With resetNavigation, popUpTo the current route with inclusive set removes the
            // screen being left. For example, coming from terminal_list, pressing back on
            // terminal_select no longer returns to the list.
            val navOpts = if (resetNavigation) {
                val navOptionsBuilder = navOptionsBuilder
                navOptionsBuilder.setPopUpTo(currentRoute, true)
                navOptionsBuilder.build()
            } else {
                navOptions
            }

            val bundle = Bundle()
            // Sends the remembered type rather than a parameter, so the selection screen gets the
            // last type that was chosen or derived.
            bundle.putString("terminal_type", selectedTerminalType.name)

            this.navController.navigate(R.id.terminal_select, bundle, navOpts)
        }
    }

    override fun showTerminalOnInfo(type: TerminalType) {
        if (currentRoute != R.id.terminal_on_info) {
            Timber.tag(TAG()).i("showTerminalOnInstruction: ${type.name}")
            // Recorded so that later selection and troubleshooting calls reuse this type.
            selectedTerminalType = type
            val bundle = Bundle()
            bundle.putString("terminal_type", type.name)
            this.navController.navigate(R.id.terminal_on_info, bundle, navOptions)
        }
    }

    override fun showTerminalInfo(type: TerminalType) {
        if (currentRoute != R.id.terminal_info) {
            Timber.tag(TAG()).i("showPairingInstruction: ${type.name}")
            selectedTerminalType = type
            val bundle = Bundle()
            bundle.putString("terminal_type", type.name)
            this.navController.navigate(R.id.terminal_info, bundle, navOptions)
        }
    }

    override fun showTerminalList(type: TerminalType) {
        if (currentRoute != R.id.terminal_list) {
            Timber.tag(TAG()).i("showPairingList ${type.name}")
            selectedTerminalType = type
            val bundle = Bundle()
            bundle.putString("terminal_type", type.name)
            this.navController.navigate(R.id.terminal_list, bundle, navOptions)
        }
    }

    override fun showTerminalUpdate() {
        if (currentRoute != R.id.terminal_update) {
            Timber.tag(TAG()).i("showTerminalUpdate")
            this.navController.navigate(R.id.terminal_update, null, navOptions)
        }
    }


    /**
     * Stores the two saved-terminal flags on the activity before navigating, then passes every
     * connection detail as an argument. If the controller is already on terminal_connect, nothing
     * is stored and nothing is sent.
     */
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
            (activity as PairingActivity).setConnectingToSavedTerminal(fromSavedTerminal)
            (activity as PairingActivity).setConnectingToSavedTerminalFromSelection(fromTerminalTypeSelection)

            // The manufacturer is matched against enum names exactly, so case matters. GARDAZO and
            // any unmatched manufacturer both yield QPOS_MINI. For example, "MIURA" gives PRO_LITE
            // and "NEXGO" gives N86.
            selectedTerminalType =
                if (selectedTerminalType != TerminalType.QPOS_MINI
                        && manufacturer == Manufacturer.GARDAZO.name
                ) TerminalType.QPOS_MINI
                else if (manufacturer == Manufacturer.MIURA.name) {
                    TerminalType.PRO_LITE
                } else if (manufacturer == Manufacturer.DATECS.name) {
                    TerminalType.BLUEPAD_55
                } else if (manufacturer == Manufacturer.KOZEN.name) {
                    TerminalType.P5
                } else if (manufacturer == Manufacturer.NEXGO.name) {
                    TerminalType.N86
                } else TerminalType.QPOS_MINI
            val bundle = Bundle()
            // serial_number, connection_type and terminal_type may be null and are then stored as
            // null. terminal_type here is the caller's string, not the selectedTerminalType just
            // derived.
            bundle.putString("serial_number", serialNumber)
            bundle.putString("address", address)
            bundle.putString("manufacturer", manufacturer)
            bundle.putBoolean("is_allocated", isAllocated)
            bundle.putBoolean("is_paired", isPaired)
            bundle.putBoolean("from_saved_terminal", fromSavedTerminal)
            bundle.putString("connection_type", connectionType?.name)
            bundle.putString("terminal_type", terminalType)
            this.navController.navigate(
                resId = R.id.terminal_connect,
                args = bundle,
                navOptions = navOptions
            )
        }
    }

    override fun showTerminalConnected() {
        if (currentRoute != R.id.terminal_connected) {
            Timber.tag(TAG()).i("showTerminalConnected")
            this.navController.navigate(R.id.terminal_connected, null, navOptions)
        }
    }

    override fun showBluetoothInstruction() {
        // Opens a dialog on the activity instead of navigating, so there is no route guard and the
        // back stack stays unchanged.
        Timber.tag(TAG()).i("showBluetoothInstruction")
        (activity as PairingActivity).showBluetoothDialog()
    }

    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
        super.onDestinationChanged(controller, destination, arguments)

        // Runs after the base handling. The button is hidden for ids in hideCancelScreens and
        // shown on every other destination.
        if (hideCancelScreens.contains(destination.id)) {
            (activity as PairingActivity).showCancelButton(false)
        } else {
            (activity as PairingActivity).showCancelButton(true)
        }
    }

    override fun clearListeners() {
        // The only counterpart to the registration in init; until it runs, the controller holds
        // this router and its activity.
        this.navController.removeOnDestinationChangedListener(this)
    }
}
