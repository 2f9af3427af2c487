/*
 * Builds a StartTerminalListenerUseCase for Koin using the TerminalRepository resolved from the
 * scope.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.TerminalRepository
import com.melvavik.shared.domain.terminal.StartTerminalListenerUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object StartTerminalListenerDefinition : Function2<Scope, ParametersHolder, StartTerminalListenerUseCase> {
    /**
     * The scope supplies the sole dependency; parameters are ignored and each call returns a new
     * use case.
     */
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): StartTerminalListenerUseCase = StartTerminalListenerUseCase(scope.get<TerminalRepository>())
}
