/*
 * Builds a SaveAppTokenUseCase for Koin from PreferenceStorage rather than from any repository.
 */
package com.melvavik.shared.di

import com.melvavik.shared.domain.core.SaveAppTokenUseCase
import com.melvavik.shared.prefs.PreferenceStorage
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SaveAppTokenDefinition : Function2<Scope, ParametersHolder, SaveAppTokenUseCase> {
    /**
     * Only PreferenceStorage is resolved; parameters are ignored and a new instance is made per
     * call.
     */
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): SaveAppTokenUseCase = SaveAppTokenUseCase(scope.get<PreferenceStorage>())
}
