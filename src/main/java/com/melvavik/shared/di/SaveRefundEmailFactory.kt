/*
 * Gives Koin a builder for SaveRefundEmailUseCase that takes its PreferenceStorage from the
 * requesting scope.
 */
package com.melvavik.shared.di

import com.melvavik.shared.domain.refund.SaveRefundEmailUseCase
import com.melvavik.shared.prefs.PreferenceStorage
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SaveRefundEmailFactory : Function2<Scope, ParametersHolder, SaveRefundEmailUseCase> {
	/**
	 * A fresh use case is returned each time; the parameters go unused and the storage comes from
	 * an unqualified lookup.
	 */
	override fun invoke(
		scope: Scope,
		parameters: ParametersHolder,
	): SaveRefundEmailUseCase = SaveRefundEmailUseCase(
		preferenceStorage = scope.get<PreferenceStorage>(
			qualifier = null,
			parameters = null,
		),
	)
}
