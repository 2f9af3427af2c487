/*
 * Supplies Koin with SaveOnoMerchantIdUseCase around the PreferenceStorage that the calling scope
 * resolves.
 */
package com.melvavik.shared.di

import com.melvavik.shared.domain.core.SaveOnoMerchantIdUseCase
import com.melvavik.shared.prefs.PreferenceStorage
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SaveOnoMerchantIdFactory : Function2<Scope, ParametersHolder, SaveOnoMerchantIdUseCase> {
	/**
	 * Every call constructs a new use case, ignores the parameters, and throws if no unqualified
	 * PreferenceStorage is registered.
	 */
	override fun invoke(
		scope: Scope,
		parameters: ParametersHolder,
	): SaveOnoMerchantIdUseCase = SaveOnoMerchantIdUseCase(
		preferenceStorage = scope.get<PreferenceStorage>(
			qualifier = null,
			parameters = null,
		),
	)
}
