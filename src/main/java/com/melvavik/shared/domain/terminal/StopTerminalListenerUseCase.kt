/*
 * Turns the terminal repository listener off by passing false, the counterpart of
 * StartTerminalListenerUseCase.
 */
package com.melvavik.shared.domain.terminal

import com.melvavik.shared.data.TerminalRepository
import com.melvavik.shared.domain.common.UseCase

class StopTerminalListenerUseCase(
    private val repository: TerminalRepository
) : UseCase<Unit, Unit>() {

    override fun execute(parameters: Unit) {
        repository.setTerminalRepoListener(false)
    }
}
