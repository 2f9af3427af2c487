/*
 * Supplies Koin with LookupIntegratorTransactionsUseCase backed by the TransactionRepository
 * obtained from the calling scope.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.TransactionRepository
import com.melvavik.shared.domain.transaction.LookupIntegratorTransactionsUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LookupIntegratorTransactionsFactory : Function2<Scope, ParametersHolder, LookupIntegratorTransactionsUseCase> {
	/**
	 * Every call creates a separate use case; parameters are not read, and the unqualified
	 * repository lookup throws when none is registered.
	 */
	override fun invoke(
		scope: Scope,
		parameters: ParametersHolder,
	): LookupIntegratorTransactionsUseCase = LookupIntegratorTransactionsUseCase(
		repository = scope.get<TransactionRepository>(
			qualifier = null,
			parameters = null,
		),
	)
}
