/*
 * Supplies Koin with StartPrintWithLookupUseCase, which needs two collaborators from the
 * requesting scope: a PrintingRepository and a TransactionRepository.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.PrintingRepository
import com.melvavik.shared.data.TransactionRepository
import com.melvavik.shared.domain.printing.StartPrintWithLookupUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object StartPrintWithLookupFactory : Function2<Scope, ParametersHolder, StartPrintWithLookupUseCase> {
	/**
	 * The two repositories are resolved one after the other, both without a qualifier. If either
	 * is unbound, the lookup throws before the use case is built. The parameters are ignored.
	 */
	override fun invoke(
		scope: Scope,
		parameters: ParametersHolder,
	): StartPrintWithLookupUseCase = StartPrintWithLookupUseCase(
		repository = scope.get<PrintingRepository>(
			qualifier = null,
			parameters = null,
		),
		transactionRepository = scope.get<TransactionRepository>(
			qualifier = null,
			parameters = null,
		),
	)
}
