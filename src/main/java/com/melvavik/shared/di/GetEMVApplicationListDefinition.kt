/*
 * Koin factory function that produces a GetEMVApplicationListUseCase from the
 * TransactionRepository, not the terminal repository.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.TransactionRepository
import com.melvavik.shared.domain.transaction.GetEMVApplicationListUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetEMVApplicationListDefinition :
    Function2<Scope, ParametersHolder, GetEMVApplicationListUseCase> {
    /**
     * The ParametersHolder argument goes unused, and lookup errors from scope.get surface as
     * exceptions here.
     */
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): GetEMVApplicationListUseCase = GetEMVApplicationListUseCase(scope.get<TransactionRepository>())
}
