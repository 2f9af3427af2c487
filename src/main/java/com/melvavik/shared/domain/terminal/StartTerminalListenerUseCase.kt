/*
 * Turns the terminal repository listener on by passing true, the counterpart of
 * StopTerminalListenerUseCase.
 */
package com.melvavik.shared.domain.terminal

import com.melvavik.shared.data.TerminalRepository
import com.melvavik.shared.domain.common.UseCase

class StartTerminalListenerUseCase(
    private val repository: TerminalRepository
) : UseCase<Unit, Unit>() {

    override fun execute(parameters: Unit) {
        repository.setTerminalRepoListener(true)
    }
}
