/*
 * Signs in with a mobile request through the repository and returns its Auth response unchanged.
 * Only when the response has both a non-blank API token and a non-blank merchant ID are the token,
 * merchant ID and integrator details written to preference storage.
 */
package com.melvavik.shared.domain.auth

import com.melvavik.shared.data.AuthRepository
import com.melvavik.shared.data.api.auth.Auth
import com.melvavik.shared.data.api.auth.MobileAuthRequest
import com.melvavik.shared.domain.common.UseCase
import com.melvavik.shared.prefs.PreferenceStorage

open class AuthWithMobileUseCase(
    private val preferenceStorage: PreferenceStorage,
    private val repository: AuthRepository
) : UseCase<MobileAuthRequest, Auth>() {

    override fun execute(parameters: MobileAuthRequest): Auth {
        val auth = repository.authenticateWithMobile(parameters)
        // Any other response writes nothing, so previously saved values are left in place; a null
        // integrator UUID or name is saved as an empty string.
        if (!auth.apiToken.isNullOrBlank() && !auth.onoMerchantId.isNullOrBlank()) {
            // save user
            preferenceStorage.apiToken = auth.apiToken
            preferenceStorage.onoMerchantId = auth.onoMerchantId

            // We also store integrator details
            preferenceStorage.integratorUUID = auth.integratorUUID ?: ""
            preferenceStorage.integratorName = auth.integratorName ?: ""
        }
        return auth
    }
}
