package com.melvavik.ono.common.store

import kotlin.reflect.KClass

/**
 * Actions are how the dispatcher communicates with the StateMachines on the [Store].
 * Implementation for classes that extend Action is handled by [StateMachine]s
 */
sealed class Action {

    companion object {
        /**
         * Keeps only the dot-separated parts whose first character equals its own uppercase form,
         * so parts starting with digits or symbols are kept too. For example
         * "com.melvavik.ono.Foo$Bar" becomes "com.melvavik.ono.Foo.Bar", then "Foo.Bar".
         */
        fun removePackageName(fqActionClassName: String): String {
            fun Char.isUpperCase() = this.uppercaseChar() == this
            fun String.isUpperCase() = this[0].isUpperCase()
            return fqActionClassName // fully qualified class name
                .replace("$", ".") // replace nested class delimiter with normal class name delimiter
                .split(".") // split every class name by '.'
                .filter(String::isUpperCase) // keep only the capitalised class name components
                .joinToString(".") // rejoin the class name components
        }
    }

    /**
     * Null when the class has no qualified name, such as an anonymous or local class.
     */
    val fullName = this::class.qualifiedName
        ?.let(::removePackageName)

    /**
     * Second-to-last part of fullName, e.g. "StoreActions" for "StoreActions.ClearStaleState".
     * Null when there is only one part. StateMachine compares this with a group's simple name.
     */
    val enclosingClassName = (fullName)?.run {
        split(".").let {
            if (it.size > 1) {
                it.dropLast(1).last()
            } else null
        }
    }

    override fun toString(): String {
        return this::class.simpleName ?: super.toString()
    }

    /**
     * Replaces the last part of fullName with toString(), so an overridden toString that shows
     * field values keeps its enclosing names, e.g. "Group.Foo(x=1)".
     */
    fun fullToString(): String = fullName
        ?.split(".")
        ?.dropLast(1)
        ?.plus(toString())
        ?.joinToString(".")
        ?: toString()

    /**
     * Group Actions together by which class contains them, and then you batch anything handled by
     * a particular [StateMachine] by checking for things in the group.
     */
    abstract class Group


    /**
     * Mark Action as only for debugging purposes, so the [Store] logs it at debug level.
     */
    interface LoggedOnDebugOnly

    /**
     * An Action that omits some field and redacts extra information to prevent compromising secure info.
     */
    interface ShrinkLoggedContent {
        fun omittingToString(): String
    }


    /**
     * Use this for Actions with big/heavy data inside of them, or with sensitive data.
     *
     * When logged, they will not include the data, but instead leave it blank or print a redacted field.
     */
    abstract class ContentOmittedOnLogAction(private val contentForLogging: Any? = null) : Action(), ShrinkLoggedContent {

        override fun omittingToString(): String {
            return if (contentForLogging == null) {
                fullName ?: super.toString()
            } else {
                fullName?.let { "$it($contentForLogging)" } ?: super.toString()
            }
        }
    }

    abstract class FullContentOnLog() : Action()

    /**
     * Debug-only Actions that are logged with their full content.
     */
    abstract class LoggedOnDebugOnlyFullContent : FullContentOnLog(), LoggedOnDebugOnly

    /**
     * Debug-only Actions that implement [ShrinkLoggedContent] by removing heavy data from the log.
     */
    abstract class LoggedOnDebugOnlyContentOmitted(contentForLogging: Any? = null) : ContentOmittedOnLogAction(contentForLogging), LoggedOnDebugOnly

    /**
     * An Action identified by a schedule id built from its class name and a differentiator.
     */
    abstract class ScheduledAction(scheduleId: String) : FullContentOnLog() {
        companion object {
            fun scheduleId(klass: KClass<out ScheduledAction>, differentiator: String): String {
                return (klass.qualifiedName?.let { removePackageName(it) } ?: klass.toString()) +
                    "_$differentiator"
            }

        }

        /**
         * Holds the prefixed id, not the constructor argument. Class Outer.Tick with "a" gives
         * "Outer.Tick_a".
         */
        val scheduleId: String = Companion.scheduleId(this::class, scheduleId)
    }


}
