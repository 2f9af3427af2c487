/*
 * Asks the terminal repository to disconnect from the current terminal, taking no input and
 * returning nothing.
 */
package com.melvavik.shared.domain.terminal

import com.melvavik.shared.data.TerminalRepository
import com.melvavik.shared.domain.common.UseCase

class DisconnectFromTerminalUseCase(
    private val repository: TerminalRepository
) : UseCase<Unit, Unit>() {

    override fun execute(parameters: Unit) {
        repository.disconnectFromTerminal()
    }
}
