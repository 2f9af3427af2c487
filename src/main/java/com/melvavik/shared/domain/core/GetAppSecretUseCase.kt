/*
 * Returns the secret held in preference storage, so executeNow yields it as a successful
 * DataResult.
 */
package com.melvavik.shared.domain.core

import com.melvavik.shared.domain.common.UseCase
import com.melvavik.shared.prefs.PreferenceStorage

open class GetAppSecretUseCase(
    private val preferenceStorage: PreferenceStorage
): UseCase<Unit, String>() {

    override fun execute(parameters: Unit): String {
        return preferenceStorage.secret
    }

}
