/*
 * Creates a StopTerminalListenerUseCase for Koin with the TerminalRepository obtained from the
 * resolving scope.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.TerminalRepository
import com.melvavik.shared.domain.terminal.StopTerminalListenerUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object StopTerminalListenerDefinition : Function2<Scope, ParametersHolder, StopTerminalListenerUseCase> {
    /**
     * Parameters go unused, and scope.get throws if the TerminalRepository cannot be resolved.
     */
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): StopTerminalListenerUseCase = StopTerminalListenerUseCase(scope.get<TerminalRepository>())
}
