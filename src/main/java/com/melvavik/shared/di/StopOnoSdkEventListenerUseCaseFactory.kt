/*
 * Koin definition that produces a StopOnoSdkEventListenerUseCase around the scope's
 * OnoSDKRepository.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.OnoSDKRepository
import com.melvavik.shared.domain.sdk.event.StopOnoSdkEventListenerUseCase

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object StopOnoSdkEventListenerUseCaseFactory :
    Function2<Scope, ParametersHolder, StopOnoSdkEventListenerUseCase> {
  /**
   * Ignores the given parameters and resolves the unqualified OnoSDKRepository; Koin throws at
   * resolution if that definition is missing.
   */
  override fun invoke(
    scope: Scope,
    parameters: ParametersHolder
  ): StopOnoSdkEventListenerUseCase =
      StopOnoSdkEventListenerUseCase(scope.get<OnoSDKRepository>(null, null))
}
