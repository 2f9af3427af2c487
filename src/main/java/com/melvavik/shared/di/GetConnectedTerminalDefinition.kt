/*
 * Supplies a GetConnectedTerminalUseCase to Koin, built on the TerminalRepository resolved from
 * the calling scope.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.TerminalRepository
import com.melvavik.shared.domain.terminal.GetConnectedTerminalUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetConnectedTerminalDefinition : Function2<Scope, ParametersHolder, GetConnectedTerminalUseCase> {
    /**
     * No injection parameters are read, and every invocation yields a new use case instance.
     */
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): GetConnectedTerminalUseCase = GetConnectedTerminalUseCase(scope.get<TerminalRepository>())
}
