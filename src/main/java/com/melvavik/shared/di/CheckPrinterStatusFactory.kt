/*
 * Gives Koin a way to build CheckPrinterStatusUseCase from the PrintingRepository available in the
 * calling scope.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.PrintingRepository
import com.melvavik.shared.domain.printing.CheckPrinterStatusUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CheckPrinterStatusFactory : Function2<Scope, ParametersHolder, CheckPrinterStatusUseCase> {
	/**
	 * A new use case comes out of every call, the parameters are unused, and a missing unqualified
	 * PrintingRepository makes the lookup throw.
	 */
	override fun invoke(
		scope: Scope,
		parameters: ParametersHolder,
	): CheckPrinterStatusUseCase = CheckPrinterStatusUseCase(
		repository = scope.get<PrintingRepository>(
			qualifier = null,
			parameters = null,
		),
	)
}
