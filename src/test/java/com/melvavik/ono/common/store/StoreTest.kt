/*
 * Exercises Store with small test machines and drivers that log every action and command they
 * receive into one shared list. The tests cover four things: the order in which machines see
 * dispatched actions and their follow-ups, the fan-out of commands to every driver, listener
 * change detection, and the store's answer to a driver-presence query.
 */
package com.melvavik.ono.common.store

import com.melvavik.ono.common.enums.Environment
import org.junit.Assert.assertEquals
import org.junit.Test

class StoreTest {

    /**
     * Marker actions that carry no data; their class alone selects a machine's reaction.
     */
    class Start : Action.FullContentOnLog()
    class FollowUp : Action.FullContentOnLog()
    class Nested : Action.FullContentOnLog()
    class Noise : Action.FullContentOnLog()
    data class SetValue(val value: Int) : Action.FullContentOnLog()
    class DoIt : Command.FullContentOnLog()

    /**
     * Single-value store data that starts at 0; only SetValue changes it.
     */
    data class Counted(val value: Int = 0) : StoreData

    private val seen = mutableListOf<String>()

    /**
     * Reactions are keyed by the exact action class, so a subclass of a key would not match, and a
     * missing key gives null, meaning no follow-ups.
     */
    private inner class Machine(
        override val name: String,
        val reactions: Map<Class<out Action>, List<Action>> = emptyMap()
    ) : StateMachine<Counted> {
        override val initialState = Counted()
        override fun consumeAction(storeData: StoreData, action: Action): StateMachineResult<Counted> {
            // Records "name:ActionClass" before handling, so the list shows the order of
            // consumption across machines.
            seen += "$name:${action::class.simpleName}"
            val state = castStoreData(storeData)
            return StateMachineResult(
                if (action is SetValue) state.copy(value = action.value) else state,
                reactions[action::class.java]
            )
        }
    }

    private inner class Driver(val name: String) : CommandDriver() {
        override fun receiveCommand(command: Command) {
            seen += "$name<-${command::class.simpleName}"
        }
    }

    private inner class OtherDriver : CommandDriver() {
        override fun receiveCommand(command: Command) {}
    }

    @Test
    fun machinesSeeActionsInOrderFollowUpsDepthFirstAndCommandsReachEveryDriver() {
        val store = Store(
            listOf(
                Machine("A", mapOf(Start::class.java to listOf(DoIt(), FollowUp()))),
                Machine("B", mapOf(FollowUp::class.java to listOf(Nested())))
            ),
            listOf(Driver("d1"), Driver("d2")),
            Environment.TESTING
        )

        store.dispatchAction(Start(), "test")

        // Trace: B sees Start after A. A's reactions list DoIt before FollowUp, yet FollowUp and
        // its own follow-up Nested run through both machines first. DoIt then reaches both
        // machines, and only after that does it reach d1 and then d2.
        assertEquals(
            listOf(
                "A:Start", "B:Start",
                "A:FollowUp", "B:FollowUp",
                "A:Nested", "B:Nested",
                "A:DoIt", "B:DoIt", "d1<-DoIt", "d2<-DoIt"
            ),
            seen
        )
    }

    @Test
    fun listenersAreCalledOnlyWhenTheirSelectedValueChanges() {
        val store = Store(listOf(Machine("A")), emptyList(), Environment.TESTING)
        val updates = mutableListOf<Any?>()
        // The selector reads machine A's value, and the callback fires only when that value
        // differs from the last one.
        store.addListener(StoreListener({ (it["A"] as Counted).value }) { updates += it })

        listOf(SetValue(1), Noise(), SetValue(1), SetValue(2)).forEach { store.dispatchAction(it, "test") }

        // Trace from 0: SetValue(1) gives 1, Noise and the repeated 1 change nothing, and
        // SetValue(2) gives 2, so exactly [1, 2] is heard.
        assertEquals(listOf<Any?>(1, 2), updates)
    }

    @Test
    fun commandDriverPresenceIsAnsweredFromTheDriversPresent() {
        val answers = mutableListOf<StoreCommands.CommandDriverPresence>()
        val recorder = object : StateMachine<Counted> {
            override val name = "R"
            override val initialState = Counted()
            override fun consumeAction(storeData: StoreData, action: Action): StateMachineResult<Counted> {
                // The presence answer comes back as an action that machines consume, so the
                // recorder captures it there.
                if (action is StoreCommands.CommandDriverPresence) answers += action
                return StateMachineResult(castStoreData(storeData))
            }
        }
        val store = Store(listOf(recorder), listOf(Driver("d1")), Environment.TESTING)

        // Presence is matched by class: a Driver instance is registered, while no OtherDriver is,
        // giving true and then false.
        store.dispatchAction(StoreActions.IsCommandDriverPresent(Driver::class), "test")
        store.dispatchAction(StoreActions.IsCommandDriverPresent(OtherDriver::class), "test")

        assertEquals(
            listOf(
                StoreCommands.CommandDriverPresence(Driver::class, true),
                StoreCommands.CommandDriverPresence(OtherDriver::class, false)
            ),
            answers
        )
    }
}
