/*
 * Reports whether the terminal repository has a paired device, returning the repository's answer
 * unchanged.
 */
package com.melvavik.shared.domain.terminal

import com.melvavik.shared.data.TerminalRepository
import com.melvavik.shared.domain.common.UseCase

class HasPairedTerminalsUseCase(
    private val repository: TerminalRepository
) : UseCase<Unit, Boolean>() {

    override fun execute(parameters: Unit): Boolean {
        return repository.hasPairedDevice()
    }
}
