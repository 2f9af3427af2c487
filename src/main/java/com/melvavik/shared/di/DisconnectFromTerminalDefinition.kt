/*
 * Creates a DisconnectFromTerminalUseCase for Koin, wiring in the TerminalRepository resolved from
 * the scope.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.TerminalRepository
import com.melvavik.shared.domain.terminal.DisconnectFromTerminalUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Its Function2 shape equals Koin's Scope.(ParametersHolder) -> T definition type.
 */
internal object DisconnectFromTerminalDefinition :
    Function2<Scope, ParametersHolder, DisconnectFromTerminalUseCase> {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): DisconnectFromTerminalUseCase = DisconnectFromTerminalUseCase(scope.get<TerminalRepository>())
}
