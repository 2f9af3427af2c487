/*
 * Stores the given string as the secret, which AuthenticateOnoSDKUseCase checks for blankness to
 * choose its authenticate overload.
 */
package com.melvavik.shared.domain.core

import com.melvavik.shared.domain.common.UseCase
import com.melvavik.shared.prefs.PreferenceStorage

open class SaveAppSecretUseCase(
    private val preferenceStorage: PreferenceStorage
): UseCase<String, Unit>() {

    override fun execute(parameters: String) {
        preferenceStorage.secret = parameters
    }

}
