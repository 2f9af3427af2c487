/*
 * A request body asking for updates for the given terminal.
 */
package com.melvavik.ono.common.api.bodies

import com.melvavik.ono.common.modules.terminal.models.Terminal

data class TerminalUpdatesBody(val terminal: Terminal)
