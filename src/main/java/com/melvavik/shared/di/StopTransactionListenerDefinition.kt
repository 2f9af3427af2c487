/*
 * Supplies a StopTransactionListenerUseCase to Koin, backed by the TransactionRepository resolved
 * from the scope.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.TransactionRepository
import com.melvavik.shared.domain.transaction.StopTransactionListenerUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object StopTransactionListenerDefinition :
    Function2<Scope, ParametersHolder, StopTransactionListenerUseCase> {
    /**
     * Parameter values are unused; every call resolves the repository anew and returns a fresh use
     * case instance.
     */
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): StopTransactionListenerUseCase = StopTransactionListenerUseCase(scope.get<TransactionRepository>())
}
