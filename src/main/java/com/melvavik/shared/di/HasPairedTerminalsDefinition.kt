/*
 * Builds a HasPairedTerminalsUseCase for Koin on top of the scope's TerminalRepository.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.TerminalRepository
import com.melvavik.shared.domain.terminal.HasPairedTerminalsUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object HasPairedTerminalsDefinition : Function2<Scope, ParametersHolder, HasPairedTerminalsUseCase> {
    /**
     * Only the scope is used; parameters are ignored and each call constructs a new use case.
     */
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): HasPairedTerminalsUseCase = HasPairedTerminalsUseCase(scope.get<TerminalRepository>())
}
