/*
 * Builds an AuthenticateOnoSDKUseCase from the scope's PreferenceStorage and OnoSDKRepository,
 * with the Scope-and-parameters signature that Koin accepts as a definition.
 */
package com.melvavik.shared.di

import com.melvavik.shared.data.OnoSDKRepository
import com.melvavik.shared.domain.core.AuthenticateOnoSDKUseCase
import com.melvavik.shared.prefs.PreferenceStorage

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AuthenticateOnoSDKUseCaseFactory :
    Function2<Scope, ParametersHolder, AuthenticateOnoSDKUseCase> {
  /**
   * Both lookups pass no qualifier and no parameters, so Koin throws if either default definition
   * is missing.
   */
  override fun invoke(
    scope: Scope,
    parameters: ParametersHolder
  ): AuthenticateOnoSDKUseCase =
      AuthenticateOnoSDKUseCase(
    scope.get<PreferenceStorage>(null, null),
    scope.get<OnoSDKRepository>(null, null)
  )
}
