/*
 * Gives Koin a builder for RefundTransactionUseCase wired to the RefundRepository from the calling
 * scope.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.RefundRepository
import com.melvavik.shared.domain.refund.RefundTransactionUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object RefundTransactionFactory : Function2<Scope, ParametersHolder, RefundTransactionUseCase> {
	/**
	 * A separate use case comes out of each call; the parameters are unused and the unqualified
	 * lookup throws when nothing is bound.
	 */
	override fun invoke(
		scope: Scope,
		parameters: ParametersHolder,
	): RefundTransactionUseCase = RefundTransactionUseCase(
		repository = scope.get<RefundRepository>(
			qualifier = null,
			parameters = null,
		),
	)
}
