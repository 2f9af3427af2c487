/*
 * Keeps one StoreData per state machine, keyed by machine name, and runs each dispatched action
 * through every machine in list order, replacing that machine's entry with its result. Follow-up
 * actions returned by machines are collected, and listeners are called only when the data they
 * fetch has changed. If the action is a Command, it goes to every command driver. The collected
 * follow-ups are then dispatched recursively, with non-Command actions before Commands.
 */
package com.melvavik.ono.common.store

import com.melvavik.ono.common.enums.Environment
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.store.events.StateUpdateEvent

/**
 *  The Store takes an [Action], determines which [StateMachine]s handle the Actions, and what [Command]s are then executed
 *
 *  [Command]s are sent to every [CommandDriver].
 *  [StateMachineResult]s from the [StateMachine]s are combined into the new current state
 */
class Store(
    private val stateMachines: List<StateMachine<out StoreData>>,
    private val commandDrivers: List<CommandDriver>,
    private val environment: Environment
) {

    val TAG = "OnoSDK> Store>"

    var currentState: Map<String, StoreData> = HashMap<String, StoreData>(stateMachines.size)
        private set

    var stateHistory: List<StateUpdateEvent> = emptyList()
        private set

    private var listeners = emptyList<StoreListener>()

    init {
        for (stateMachine in stateMachines) {
            // Each step builds a new map instead of changing one, so a later machine with the same
            // name replaces the earlier entry.
            currentState = currentState.toMap() + Pair(stateMachine.name, stateMachine.initialState)
        }
    }

    fun addListener(storeListener: StoreListener) {
        listeners = listeners.plus(storeListener)
    }

    /**
     * Calls every listener with its current data whether or not it changed, unlike the change
     * check in dispatchAction.
     */
    fun updateAllListenersWithCurrentState() {
        listeners.forEach { listener ->
            listener.callback(
                listener.fetchData(
                    currentState
                )
            )
        }
    }

    /**
     * For internal use to fetch the targeted [StoreData] by a [StateMachine] allowing access to
     * state for using the business logic
     */
    fun stateForMachine(name: String): StoreData = currentState[name]!!

    fun dispatchAction(action: Action, dispatcherName: String) {
        // LoggedOnDebugOnly actions log at debug level and all others at info. Any
        // ShrinkLoggedContent action logs omittingToString() rather than fullToString().
        when (action) {
            is Action.LoggedOnDebugOnly -> {
                when (action) {
                    is Action.ShrinkLoggedContent -> {
                        Logger.d(TAG, "${action.omittingToString()} <$dispatcherName")
                    }
                    else -> {

                        Logger.d(TAG, "${action.fullToString()} <$dispatcherName")
                    }
                }
            }
            is Action.ShrinkLoggedContent -> {
                Logger.i(TAG, "${action.omittingToString()} <$dispatcherName")
            }
            else -> {
                Logger.i(TAG, "${action.fullToString()} <$dispatcherName")
            }
        }

        // This snapshot of the state from before any machine runs lets the listener loop below
        // detect changes.
        val cachedStateForComparison = currentState
        // Each pair holds a follow-up action and the dispatcher name it will be dispatched under.
        val commands = mutableListOf<Pair<Action, String>>()
        when (action) {
            is StoreActions.ClearStaleState -> if (action.purgeStateHistory) stateHistory = emptyList()
            is StoreActions.IsCommandDriverPresent -> {
                // Presence needs an exact class match, so a driver that is only a subclass of
                // action.klass reports false.
                commands.add(
                    StoreCommands.CommandDriverPresence(
                        action.klass,
                        commandDrivers.any { it::class == action.klass }
                    ) to "Store"
                )
            }
            else -> {}
        }

        stateMachines.forEach { stateMachine ->

            @Suppress("UNCHECKED_CAST")
            stateMachine as StateMachine<StoreData>
            // Each machine receives only its own entry, not the whole state map.
            val stateMachineResult = stateMachine.consumeAction(stateForMachine(stateMachine.name), action)

            currentState = currentState.toMap() + Pair(stateMachine.name, stateMachineResult.state)
            // A null command list adds nothing.
            commands += stateMachineResult.commands?.map { it to "${stateMachine.name}StateMachine" } ?: emptyList()
        }

        if (environment !in Environment.productionEnvs) {
            // State history is only kept outside production environments
            stateHistory += StateUpdateEvent(action, currentState, dispatcherName)
        }

        listeners.forEach { listener ->
            val previousData = listener.fetchData(cachedStateForComparison)
            val newData = listener.fetchData(currentState)
            // Relies on the fetched data's equals, so equal data skips the callback.
            if (previousData != newData)
                listener.callback(newData)
        }

        // Hand the command to every CommandDriver.
        if (action is Command) {
            // Drivers receive this Command before any follow-up is dispatched.
            commandDrivers.forEach {
                it.receiveCommand(action)
            }
        }

        // Dispatch is depth-first, because each follow-up's own follow-ups finish before the next
        // one starts. For example, commands [C1, A1] dispatch A1 and everything it triggers before
        // C1.
        commands.filter { it.first !is Command }.forEach { command ->
            dispatchAction(command.first, command.second)
        }
        commands.filter { it.first is Command }.forEach { command ->
            dispatchAction(command.first, command.second)
        }
    }

    @Deprecated(message = "Do not use this function, It's only made for testing, we can remove it anytime without any notice")
    @Throws(Exception::class)
    internal fun setStateForMachineWhenDebuggingOnly(machineName: String, machineData: StoreData) {
        // Outside Environment.TESTING this throws, so the state cannot be set this way.
        if (environment != Environment.TESTING) throw Exception("Function `setStateForMachineWhenDebuggingOnly` should only be used in units tests")

        currentState = currentState + Pair(machineName, machineData)
    }
}
