/*
 * Koin definition that produces a PairToTerminalUseCase with the TerminalRepository resolved from
 * the scope.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.TerminalRepository
import com.melvavik.shared.domain.terminal.PairToTerminalUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PairToTerminalDefinition : Function2<Scope, ParametersHolder, PairToTerminalUseCase> {
    /**
     * Parameters go unused, and a missing repository definition makes this lookup throw.
     */
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): PairToTerminalUseCase = PairToTerminalUseCase(scope.get<TerminalRepository>())
}
