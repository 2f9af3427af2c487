/*
 * Stores the given string as apiToken, read later by AuthenticateOnoSDKUseCase as its terminal
 * argument.
 */
package com.melvavik.shared.domain.core

import com.melvavik.shared.domain.common.UseCase
import com.melvavik.shared.prefs.PreferenceStorage

open class SaveAppTokenUseCase(
    private val preferenceStorage: PreferenceStorage
): UseCase<String, Unit>() {

    override fun execute(parameters: String) {
        preferenceStorage.apiToken = parameters
    }

}
