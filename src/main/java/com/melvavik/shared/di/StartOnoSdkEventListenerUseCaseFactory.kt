/*
 * Koin definition that produces a StartOnoSdkEventListenerUseCase around the scope's
 * OnoSDKRepository.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.OnoSDKRepository
import com.melvavik.shared.domain.sdk.event.StartOnoSdkEventListenerUseCase

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object StartOnoSdkEventListenerUseCaseFactory :
    Function2<Scope, ParametersHolder, StartOnoSdkEventListenerUseCase> {
  /**
   * Whether instances are shared depends on how this definition is registered; each call
   * constructs a new one from the unqualified repository binding.
   */
  override fun invoke(
    scope: Scope,
    parameters: ParametersHolder
  ): StartOnoSdkEventListenerUseCase =
      StartOnoSdkEventListenerUseCase(scope.get<OnoSDKRepository>(null, null))
}
