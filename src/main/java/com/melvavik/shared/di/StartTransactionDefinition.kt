/*
 * Builds a StartTransactionUseCase for Koin from two scope lookups: the TransactionRepository and
 * PreferenceStorage.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.TransactionRepository
import com.melvavik.shared.domain.transaction.StartTransactionUseCase
import com.melvavik.shared.prefs.PreferenceStorage
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object StartTransactionDefinition : Function2<Scope, ParametersHolder, StartTransactionUseCase> {
    /**
     * Arguments resolve left to right, so a missing repository fails before storage is looked up;
     * parameters are unused.
     */
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): StartTransactionUseCase =
        StartTransactionUseCase(scope.get<TransactionRepository>(), scope.get<PreferenceStorage>())
}
