/*
 * Builds a ClearTerminalStateUseCase for Koin from the TerminalRepository found in the resolving
 * scope.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.TerminalRepository
import com.melvavik.shared.domain.terminal.ClearTerminalStateUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ClearTerminalStateDefinition : Function2<Scope, ParametersHolder, ClearTerminalStateUseCase> {
    /**
     * Parameters are ignored, and each call constructs a fresh use case.
     */
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): ClearTerminalStateUseCase = ClearTerminalStateUseCase(scope.get<TerminalRepository>())
}
