/*
 * Builds StartPrintingListenerUseCase for Koin around the PrintingRepository that the requesting
 * scope resolves.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.PrintingRepository
import com.melvavik.shared.domain.printing.StartPrintingListenerUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object StartPrintingListenerFactory : Function2<Scope, ParametersHolder, StartPrintingListenerUseCase> {
	/**
	 * Each call returns a new instance, ignores its parameters, and throws when the scope holds no
	 * unqualified PrintingRepository.
	 */
	override fun invoke(
		scope: Scope,
		parameters: ParametersHolder,
	): StartPrintingListenerUseCase = StartPrintingListenerUseCase(
		repository = scope.get<PrintingRepository>(
			qualifier = null,
			parameters = null,
		),
	)
}
