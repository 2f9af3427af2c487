/*
 * Koin definition that constructs a ConnectToTerminalUseCase around the scope's
 * TerminalRepository.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.TerminalRepository
import com.melvavik.shared.domain.terminal.ConnectToTerminalUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ConnectToTerminalDefinition : Function2<Scope, ParametersHolder, ConnectToTerminalUseCase> {
    /**
     * Ignores parameters; scope.get throws when no TerminalRepository definition can be resolved.
     */
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): ConnectToTerminalUseCase = ConnectToTerminalUseCase(scope.get<TerminalRepository>())
}
