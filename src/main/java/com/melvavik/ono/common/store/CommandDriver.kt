/*
 * Defines the base for command handlers. Subclasses implement receiveCommand. Because every driver
 * sees every command, unhandledOrIgnored separates a command that belongs to another driver, which
 * stays silent, from one this driver should have handled, which is logged.
 */
package com.melvavik.ono.common.store

import com.melvavik.ono.common.logging.Logger
import kotlin.reflect.KClass

/**
 * Carries out [Command]s: the [Store] hands every Command to every CommandDriver.
 */
abstract class CommandDriver {

    abstract fun receiveCommand(command: Command)

    /**
     * Logs an error only when the command is nested in the group that this driver must handle.
     */
    fun unhandledOrIgnored(command: Command, mustHandleCommandInGroup: KClass<out Action.Group>) {
        if (command.enclosingClassName == mustHandleCommandInGroup.simpleName) {
            Logger.e("OnoSDK> ${this::class.simpleName}>", "should be handling this command: $command")
        }
    }
}
