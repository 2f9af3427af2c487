package com.melvavik.ono.common.store

/**
 * These commands are created during a state update. They tell the future how it should update.
 * The Store takes all the commands and executes them
 * The State machine that created the Command MAY handle it, if so, it will affect the same state machine that created it
 * and thus modify the present state, and affect later [Action]s.
 */
abstract class Command private constructor() : Action() {

    abstract class Group : Action.Group()


    /**
     * Debug-only Commands that are logged with their full content.
     */
    abstract class LoggedOnDebugOnlyFullContent() :
        FullContentOnLog(),
        LoggedOnDebugOnly

    /**
     * Debug-only Commands that implement [ShrinkLoggedContent] by removing heavy data from the log.
     */
    abstract class LoggedOnDebugOnlyContentOmitted(
        private val contentForLogging: Any? = null,
    ) :
        ContentOmittedOnLogCommand(contentForLogging),
        LoggedOnDebugOnly

    /**
     * Command's constructor is private, so every Command extends one of these nested classes.
     * Inside Command this name resolves to this class, not to Action.FullContentOnLog.
     */
    abstract class FullContentOnLog() : Command()

    /**
     * These are white-listed to get log as they have heavy data in it... take care it doesn't leak
     * sensitive data to logs, you can override omittingToString() with something with redacted info
     * instead, while still logging the fact that the Command was dispatched
     */
    abstract class ContentOmittedOnLogCommand(private val contentForLogging: Any? = null) :
        Command(),
        ShrinkLoggedContent {
        /**
         * Gives the same output as Action.ContentOmittedOnLogAction: only the name, or the name
         * with contentForLogging in parentheses.
         */
        override fun omittingToString(): String = if (contentForLogging == null) {
            fullName ?: super.toString()
        } else {
            fullName?.let { "$it($contentForLogging)" } ?: super.toString()
        }
    }
}
