/*
 * Supplies Koin with a FetchHtmlReceiptUseCase wired to the scope's TransactionRepository.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.TransactionRepository
import com.melvavik.shared.domain.transaction.FetchHtmlReceiptUseCase

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FetchHtmlReceiptUseCaseFactory : Function2<Scope, ParametersHolder, FetchHtmlReceiptUseCase> {
  /**
   * The passed parameters are ignored, and each call resolves the repository from its unqualified
   * definition.
   */
  override fun invoke(
    scope: Scope,
    parameters: ParametersHolder
  ): FetchHtmlReceiptUseCase = FetchHtmlReceiptUseCase(scope.get<TransactionRepository>(null, null))
}
