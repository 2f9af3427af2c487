/*
 * Builds GetRefundEmailUseCase for Koin, handing it the PreferenceStorage that the requesting
 * scope resolves.
 */
package com.melvavik.shared.di

import com.melvavik.shared.domain.refund.GetRefundEmailUseCase
import com.melvavik.shared.prefs.PreferenceStorage
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetRefundEmailFactory : Function2<Scope, ParametersHolder, GetRefundEmailUseCase> {
	/**
	 * Each invocation yields a new instance; incoming parameters are ignored and the storage is
	 * looked up without a qualifier.
	 */
	override fun invoke(
		scope: Scope,
		parameters: ParametersHolder,
	): GetRefundEmailUseCase = GetRefundEmailUseCase(
		preferenceStorage = scope.get<PreferenceStorage>(
			qualifier = null,
			parameters = null,
		),
	)
}
