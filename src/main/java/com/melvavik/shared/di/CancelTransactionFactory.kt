/*
 * Supplies Koin with a CancelTransactionUseCase built around the TransactionRepository resolved
 * from the requesting scope.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.TransactionRepository
import com.melvavik.shared.domain.transaction.CancelTransactionUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CancelTransactionFactory : Function2<Scope, ParametersHolder, CancelTransactionUseCase> {
	/**
	 * Each call constructs a fresh use case and ignores the parameters; resolution throws if no
	 * unqualified TransactionRepository is bound.
	 */
	override fun invoke(
		scope: Scope,
		parameters: ParametersHolder,
	): CancelTransactionUseCase = CancelTransactionUseCase(
		repository = scope.get<TransactionRepository>(
			qualifier = null,
			parameters = null,
		),
	)
}
