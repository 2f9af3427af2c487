/*
 * Koin definition that creates a GetFeatureFlagsUseCase backed by the scope's OnoSDKRepository.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.OnoSDKRepository
import com.melvavik.shared.domain.sdk.event.GetFeatureFlagsUseCase

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetFeatureFlagsUseCaseFactory :
    Function2<Scope, ParametersHolder, GetFeatureFlagsUseCase> {
  /**
   * Resolves the repository with no qualifier and no parameters, so Koin fails here if no default
   * OnoSDKRepository is declared.
   */
  override fun invoke(
    scope: Scope,
    parameters: ParametersHolder
  ): GetFeatureFlagsUseCase = GetFeatureFlagsUseCase(scope.get<OnoSDKRepository>(null, null))
}
