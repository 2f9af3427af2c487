/*
 * Starts a connection to a terminal by passing the address, manufacturer, serial number, model and
 * connection type from a ConnectParam to the repository.
 */
package com.melvavik.shared.domain.terminal

import com.melvavik.shared.data.TerminalRepository
import com.melvavik.shared.data.terminal.params.ConnectParam
import com.melvavik.shared.domain.common.UseCase

class ConnectToTerminalUseCase(
    private val repository: TerminalRepository
) : UseCase<ConnectParam, Unit>() {

    override fun execute(parameters: ConnectParam) {
        // The arguments are positional, so their order must match the repository method's
        // parameters.
        repository.connectToTerminal(
            parameters.address,
            parameters.manufacturer,
            parameters.serialNumber,
            parameters.model,
            parameters.connectionType
        )
    }
}
