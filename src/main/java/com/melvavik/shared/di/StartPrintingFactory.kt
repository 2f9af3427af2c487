/*
 * Gives Koin a builder for StartPrintingUseCase wired to the PrintingRepository from the calling
 * scope.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.PrintingRepository
import com.melvavik.shared.domain.printing.StartPrintingUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object StartPrintingFactory : Function2<Scope, ParametersHolder, StartPrintingUseCase> {
	/**
	 * Every call constructs a separate use case; parameters are unused and the repository is
	 * fetched without a qualifier, throwing if absent.
	 */
	override fun invoke(
		scope: Scope,
		parameters: ParametersHolder,
	): StartPrintingUseCase = StartPrintingUseCase(
		repository = scope.get<PrintingRepository>(
			qualifier = null,
			parameters = null,
		),
	)
}
