/*
 * Builds RetryAuthUseCase for Koin, passing in the TransactionRepository resolved from the
 * requesting scope.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.TransactionRepository
import com.melvavik.shared.domain.transaction.RetryAuthUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object RetryAuthFactory : Function2<Scope, ParametersHolder, RetryAuthUseCase> {
	/**
	 * Each call yields a fresh instance; parameters are not read and the repository is looked up
	 * without a qualifier.
	 */
	override fun invoke(
		scope: Scope,
		parameters: ParametersHolder,
	): RetryAuthUseCase = RetryAuthUseCase(
		repository = scope.get<TransactionRepository>(
			qualifier = null,
			parameters = null,
		),
	)
}
