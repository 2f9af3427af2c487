/*
 * Koin definition that creates a SetFeatureFlagsUseCase around the scope's OnoSDKRepository.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.OnoSDKRepository
import com.melvavik.shared.domain.sdk.event.SetFeatureFlagsUseCase

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SetFeatureFlagsUseCaseFactory : Function2<Scope, ParametersHolder,
    SetFeatureFlagsUseCase> {
  /**
   * The holder's parameters are ignored; only the unqualified OnoSDKRepository definition is
   * looked up, and Koin throws if it is missing.
   */
  override fun invoke(scope: Scope, parameters: ParametersHolder): SetFeatureFlagsUseCase =
      SetFeatureFlagsUseCase(scope.get<OnoSDKRepository>(null, null))
}
