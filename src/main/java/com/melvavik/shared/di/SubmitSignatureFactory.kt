/*
 * Gives Koin a builder for SubmitSignatureUseCase that draws its TransactionRepository from the
 * requesting scope.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.TransactionRepository
import com.melvavik.shared.domain.transaction.SubmitSignatureUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SubmitSignatureFactory : Function2<Scope, ParametersHolder, SubmitSignatureUseCase> {
	/**
	 * Each call creates a new use case; the parameters go unused and the unqualified repository
	 * lookup throws if nothing is bound.
	 */
	override fun invoke(
		scope: Scope,
		parameters: ParametersHolder,
	): SubmitSignatureUseCase = SubmitSignatureUseCase(
		repository = scope.get<TransactionRepository>(
			qualifier = null,
			parameters = null,
		),
	)
}
