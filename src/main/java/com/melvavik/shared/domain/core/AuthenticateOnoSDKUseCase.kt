/*
 * Authenticates the repository with credentials read from preference storage, as a UseCase whose
 * Unit result signals only success or error.
 */
package com.melvavik.shared.domain.core

import com.melvavik.shared.data.OnoSDKRepository
import com.melvavik.shared.domain.common.UseCase
import com.melvavik.shared.prefs.PreferenceStorage

open class AuthenticateOnoSDKUseCase(
    private val preferenceStorage: PreferenceStorage,
    private val repository: OnoSDKRepository
): UseCase<Unit, Unit>() {

    override fun execute(parameters: Unit) {
        val secret = preferenceStorage.secret
        val terminal = preferenceStorage.apiToken
        val onoMerchantId = preferenceStorage.onoMerchantId

        // A secret that is empty or whitespace only picks the overload without a secret.
        if (!secret.isBlank())
            repository.authenticate(secret, terminal, onoMerchantId)
        else
            repository.authenticate(terminal, onoMerchantId)

    }

}
