/*
 * Koin definition that builds a GetAppSecretUseCase over the scope's PreferenceStorage.
 */
package com.melvavik.shared.di

import com.melvavik.shared.domain.core.GetAppSecretUseCase
import com.melvavik.shared.prefs.PreferenceStorage

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetAppSecretUseCaseFactory :
    Function2<Scope, ParametersHolder, GetAppSecretUseCase> {
  /**
   * Ignores its parameters, and each call constructs a new use case around the unqualified
   * PreferenceStorage binding.
   */
  override fun invoke(
    scope: Scope,
    parameters: ParametersHolder
  ): GetAppSecretUseCase = GetAppSecretUseCase(scope.get<PreferenceStorage>(null, null))
}
