/*
 * Koin definition that produces a SetFeatureUpdatingStrategyUseCase wired to the scope's
 * OnoSDKRepository.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.OnoSDKRepository
import com.melvavik.shared.domain.sdk.event.SetFeatureUpdatingStrategyUseCase

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SetFeatureUpdatingStrategyUseCaseFactory :
    Function2<Scope, ParametersHolder, SetFeatureUpdatingStrategyUseCase> {
  /**
   * A null qualifier and null parameters mean the default OnoSDKRepository binding is used; the
   * ParametersHolder passed in is never read.
   */
  override fun invoke(
    scope: Scope,
    parameters: ParametersHolder
  ): SetFeatureUpdatingStrategyUseCase =
      SetFeatureUpdatingStrategyUseCase(scope.get<OnoSDKRepository>(null, null))
}
