/*
 * Koin definition that builds a StopTerminalSearchUseCase around the scope's TerminalRepository.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.TerminalRepository
import com.melvavik.shared.domain.terminal.StopTerminalSearchUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object StopTerminalSearchDefinition : Function2<Scope, ParametersHolder, StopTerminalSearchUseCase> {
    /**
     * Ignores its parameters and constructs a new use case each time Koin invokes it.
     */
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): StopTerminalSearchUseCase = StopTerminalSearchUseCase(scope.get<TerminalRepository>())
}
