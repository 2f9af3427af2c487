/*
 * Gives Koin a builder for LookupLastTransactionUseCase that draws its TransactionRepository from
 * the requesting scope.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.TransactionRepository
import com.melvavik.shared.domain.transaction.LookupLastTransactionUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LookupLastTransactionFactory : Function2<Scope, ParametersHolder, LookupLastTransactionUseCase> {
	/**
	 * A fresh use case is returned per call; parameters go unused and the repository comes from an
	 * unqualified scope lookup.
	 */
	override fun invoke(
		scope: Scope,
		parameters: ParametersHolder,
	): LookupLastTransactionUseCase = LookupLastTransactionUseCase(
		repository = scope.get<TransactionRepository>(
			qualifier = null,
			parameters = null,
		),
	)
}
