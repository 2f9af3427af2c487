/*
 * Creates a GetTransactionUseCase for Koin by resolving the TransactionRepository from the scope
 * passed in.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.TransactionRepository
import com.melvavik.shared.domain.transaction.GetTransactionUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetTransactionDefinition : Function2<Scope, ParametersHolder, GetTransactionUseCase> {
    /**
     * The repository lookup runs on every call, and which instance comes back depends on how it is
     * registered.
     */
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): GetTransactionUseCase = GetTransactionUseCase(scope.get<TransactionRepository>())
}
