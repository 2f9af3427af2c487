/*
 * Koin definition that creates a SaveEnvironmentUseCase over the scope's PreferenceStorage.
 */
package com.melvavik.shared.di

import com.melvavik.shared.domain.core.SaveEnvironmentUseCase
import com.melvavik.shared.prefs.PreferenceStorage

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SaveEnvironmentUseCaseFactory :
    Function2<Scope, ParametersHolder, SaveEnvironmentUseCase> {
  /**
   * Each call builds a new use case; the ParametersHolder contents are ignored, and the storage
   * comes from its unqualified definition.
   */
  override fun invoke(
    scope: Scope,
    parameters: ParametersHolder
  ): SaveEnvironmentUseCase = SaveEnvironmentUseCase(scope.get<PreferenceStorage>(null, null))
}
