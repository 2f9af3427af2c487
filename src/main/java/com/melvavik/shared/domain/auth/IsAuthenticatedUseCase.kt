/*
 * Treats the user as authenticated exactly when preference storage holds a non-blank API token, as
 * saved by the sign-in use cases.
 */
package com.melvavik.shared.domain.auth

import com.melvavik.shared.domain.common.UseCase
import com.melvavik.shared.prefs.PreferenceStorage

import kotlin.Unit

open class IsAuthenticatedUseCase(private val preferenceStorage: PreferenceStorage) :
    UseCase<Unit, Boolean>() {

    override fun execute(parameters: Unit): Boolean {
        return preferenceStorage.apiToken.isNotBlank()
    }
}
