/*
 * Supplies a SelectEMVApplicationUseCase to Koin, backed by the TransactionRepository resolved
 * from the scope.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.TransactionRepository
import com.melvavik.shared.domain.transaction.SelectEMVApplicationUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SelectEMVApplicationDefinition : Function2<Scope, ParametersHolder, SelectEMVApplicationUseCase> {
    /**
     * Parameter values are not consulted, and resolution failures from scope.get propagate to the
     * caller.
     */
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): SelectEMVApplicationUseCase = SelectEMVApplicationUseCase(scope.get<TransactionRepository>())
}
