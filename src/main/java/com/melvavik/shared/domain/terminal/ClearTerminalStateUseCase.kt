/*
 * Asks the terminal repository to clear its terminal state, taking no input and returning nothing
 * to the caller.
 */
package com.melvavik.shared.domain.terminal

import com.melvavik.shared.data.TerminalRepository
import com.melvavik.shared.domain.common.UseCase

class ClearTerminalStateUseCase(
    private val repository: TerminalRepository
) : UseCase<Unit, Unit>() {

    override fun execute(parameters: Unit) {
        repository.clearTerminalState()
    }
}
