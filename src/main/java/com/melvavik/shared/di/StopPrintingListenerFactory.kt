/*
 * Supplies Koin with StopPrintingListenerUseCase backed by the PrintingRepository obtained from
 * the calling scope.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.PrintingRepository
import com.melvavik.shared.domain.printing.StopPrintingListenerUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object StopPrintingListenerFactory : Function2<Scope, ParametersHolder, StopPrintingListenerUseCase> {
	/**
	 * A fresh use case comes from every invocation; parameters are not read and the repository
	 * lookup uses no qualifier.
	 */
	override fun invoke(
		scope: Scope,
		parameters: ParametersHolder,
	): StopPrintingListenerUseCase = StopPrintingListenerUseCase(
		repository = scope.get<PrintingRepository>(
			qualifier = null,
			parameters = null,
		),
	)
}
