/*
 * Koin definition that creates a StartTransactionListenerUseCase over the TransactionRepository
 * resolved from the scope.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.TransactionRepository
import com.melvavik.shared.domain.transaction.StartTransactionListenerUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object StartTransactionListenerDefinition :
    Function2<Scope, ParametersHolder, StartTransactionListenerUseCase> {
    /**
     * Injection parameters are ignored; each invocation resolves the repository and builds a new
     * use case.
     */
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): StartTransactionListenerUseCase = StartTransactionListenerUseCase(scope.get<TransactionRepository>())
}
