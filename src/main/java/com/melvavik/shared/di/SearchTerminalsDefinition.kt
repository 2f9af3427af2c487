/*
 * Koin definition that creates a SearchTerminalsUseCase over the TerminalRepository found in the
 * given scope.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.TerminalRepository
import com.melvavik.shared.domain.terminal.SearchTerminalsUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SearchTerminalsDefinition : Function2<Scope, ParametersHolder, SearchTerminalsUseCase> {
    /**
     * Ignores parameters; each invocation resolves the repository and wraps it in a new use case.
     */
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): SearchTerminalsUseCase = SearchTerminalsUseCase(scope.get<TerminalRepository>())
}
