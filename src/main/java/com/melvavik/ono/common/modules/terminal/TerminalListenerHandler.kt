/*
 * Relays terminal events to an optional downstream listener, wrapping every forward in
 * dispatchOnMain. Events come in two ways. The three storeListeners select the available
 * terminals, the current terminal and the connecting-any flag from store state, and push changes
 * into the matching callbacks. The other callbacks are called directly by whoever holds this
 * handler. The selectors cast the machine's current state to TerminalStateData and the values to
 * their expected types, so any other state shape fails with a cast error.
 */
package com.melvavik.ono.common.modules.terminal

import com.melvavik.ono.common.dispatchOnMain
import com.melvavik.ono.common.modules.terminal.models.AvailableUpdate
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.store.StoreListener

class TerminalListenerHandler : TerminalListener {

    /**
     * Null drops events silently. The null check runs inside each dispatched block, so the
     * listener set when the block runs receives the event, not the one set at call time.
     */
    var listener: TerminalListener? = null

    /**
     * Selects parts of the terminal state from the store and forwards their updates to this handler.
     */
    @Suppress("UNCHECKED_CAST")
    val storeListeners: List<StoreListener> = listOf(
        StoreListener(
            { (TerminalStateMachine.getCurrentState(it) as TerminalStateData).availableTerminals },
            { foundTerminalsUpdated(it as Map<String, Terminal>) }
        ),
        StoreListener(
            { (TerminalStateMachine.getCurrentState(it) as TerminalStateData).currentTerminal },
            { currentTerminalUpdated(it as Terminal?) }
        ),
        StoreListener(
            { (TerminalStateMachine.getCurrentState(it) as TerminalStateData).connectingAnyAvailableTerminal },
            { updateConnectingToAnyAvailableTerminal(it as Boolean) }
        )
    )

    override fun foundTerminalsUpdated(foundTerminals: Map<String, Terminal>) =
        dispatchOnMain { listener?.foundTerminalsUpdated(foundTerminals) }

    override fun startingConnectionErrorOccurred(errorMessage: String) =
        dispatchOnMain { listener?.startingConnectionErrorOccurred(errorMessage) }

    /**
     * A null terminal is passed through unchanged.
     */
    override fun currentTerminalUpdated(terminal: Terminal?) =
        dispatchOnMain { listener?.currentTerminalUpdated(terminal) }

    override fun terminalConnected(terminal: Terminal) =
        dispatchOnMain { listener?.terminalConnected(terminal) }

    /**
     * A null serial number is forwarded as it is.
     */
    override fun terminalDisconnected(serialNumber: String?) =
        dispatchOnMain { listener?.terminalDisconnected(serialNumber) }

    override fun updateConnectingToAnyAvailableTerminal(connecting: Boolean) =
        dispatchOnMain { listener?.updateConnectingToAnyAvailableTerminal(connecting) }

    override fun tipEntered(tipAmountInCents: Int) =
        dispatchOnMain { listener?.tipEntered(tipAmountInCents) }

    override fun tipEntryFailed(errorMessage: String) =
        dispatchOnMain { listener?.tipEntryFailed(errorMessage) }

    override fun updateFinished(
        availableUpdate: AvailableUpdate,
        wasSuccessful: Boolean,
        errorMessage: String?
    ) {
        // This override has a block body, unlike the others, but it does the same: it forwards all
        // three values unchanged.
        dispatchOnMain { listener?.updateFinished(availableUpdate, wasSuccessful, errorMessage) }
    }

    override fun terminalWithAddressNotFound(address: String) =
        dispatchOnMain { listener?.terminalWithAddressNotFound(address) }

    override fun pairingFailed(errorMessage: String) =
        dispatchOnMain { listener?.pairingFailed(errorMessage) }

}
