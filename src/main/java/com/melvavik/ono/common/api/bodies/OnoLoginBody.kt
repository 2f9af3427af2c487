/*
 * A login request body for one terminal; attempt defaults to 0.
 */
package com.melvavik.ono.common.api.bodies

import com.melvavik.ono.common.modules.terminal.models.Terminal

data class OnoLoginBody(val terminal: Terminal, val attempt: Int = 0)
