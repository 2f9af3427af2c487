/*
 * Builds QuitRetryingAuthUseCase for Koin around the TransactionRepository resolved in the calling
 * scope.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.TransactionRepository
import com.melvavik.shared.domain.transaction.QuitRetryingAuthUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object QuitRetryingAuthFactory : Function2<Scope, ParametersHolder, QuitRetryingAuthUseCase> {
	/**
	 * Each call constructs a new use case, disregards its parameters, and throws if the scope has
	 * no unqualified TransactionRepository.
	 */
	override fun invoke(
		scope: Scope,
		parameters: ParametersHolder,
	): QuitRetryingAuthUseCase = QuitRetryingAuthUseCase(
		repository = scope.get<TransactionRepository>(
			qualifier = null,
			parameters = null,
		),
	)
}
