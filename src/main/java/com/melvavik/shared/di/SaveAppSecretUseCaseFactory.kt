/*
 * Koin definition that creates a SaveAppSecretUseCase over the scope's PreferenceStorage.
 */
package com.melvavik.shared.di

import com.melvavik.shared.domain.core.SaveAppSecretUseCase
import com.melvavik.shared.prefs.PreferenceStorage

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SaveAppSecretUseCaseFactory :
    Function2<Scope, ParametersHolder, SaveAppSecretUseCase> {
  /**
   * The caller's parameters are unused; the lookup takes the unqualified PreferenceStorage, and
   * Koin throws if none is declared.
   */
  override fun invoke(
    scope: Scope,
    parameters: ParametersHolder
  ): SaveAppSecretUseCase = SaveAppSecretUseCase(scope.get<PreferenceStorage>(null, null))
}
