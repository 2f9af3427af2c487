/*
 * Declares a command group holding one data command that pairs a command driver class with a
 * presence flag.
 */
package com.melvavik.ono.common.store

import kotlin.reflect.KClass

class StoreCommands : Command.Group() {

    data class CommandDriverPresence(
        val commandDriverClass: KClass<out CommandDriver>,
        val isCommandDriverPresent: Boolean
    ) : Command.ContentOmittedOnLogCommand(commandDriverClass.simpleName to isCommandDriverPresent)
}
