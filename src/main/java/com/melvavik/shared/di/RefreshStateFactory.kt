/*
 * Supplies Koin with RefreshStateUseCase backed by the OnoSDKRepository that the requesting scope
 * resolves.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.OnoSDKRepository
import com.melvavik.shared.domain.core.RefreshStateUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object RefreshStateFactory : Function2<Scope, ParametersHolder, RefreshStateUseCase> {
	/**
	 * Every invocation builds a new use case; parameters are ignored and the repository is fetched
	 * without a qualifier.
	 */
	override fun invoke(
		scope: Scope,
		parameters: ParametersHolder,
	): RefreshStateUseCase = RefreshStateUseCase(
		repository = scope.get<OnoSDKRepository>(
			qualifier = null,
			parameters = null,
		),
	)
}
