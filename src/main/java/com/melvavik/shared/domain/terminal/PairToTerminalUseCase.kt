/*
 * Pairs with a terminal using only the address and manufacturer from a ConnectParam; the serial
 * number, model and connection type are ignored.
 */
package com.melvavik.shared.domain.terminal

import com.melvavik.shared.data.TerminalRepository
import com.melvavik.shared.data.terminal.params.ConnectParam
import com.melvavik.shared.domain.common.UseCase

class PairToTerminalUseCase(
    private val repository: TerminalRepository
) : UseCase<ConnectParam, Unit>() {

    override fun execute(parameters: ConnectParam) {
        repository.pairToTerminal(parameters.address, parameters.manufacturer)
    }
}
