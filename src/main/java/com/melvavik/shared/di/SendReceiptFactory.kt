/*
 * Builds SendReceiptUseCase for Koin on top of the TransactionRepository resolved in the calling
 * scope.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.TransactionRepository
import com.melvavik.shared.domain.transaction.SendReceiptUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SendReceiptFactory : Function2<Scope, ParametersHolder, SendReceiptUseCase> {
	/**
	 * Each invocation makes a new use case; parameters are ignored and a missing unqualified
	 * repository makes the lookup throw.
	 */
	override fun invoke(
		scope: Scope,
		parameters: ParametersHolder,
	): SendReceiptUseCase = SendReceiptUseCase(
		repository = scope.get<TransactionRepository>(
			qualifier = null,
			parameters = null,
		),
	)
}
