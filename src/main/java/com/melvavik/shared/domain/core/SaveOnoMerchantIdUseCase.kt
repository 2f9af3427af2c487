/*
 * Stores the given string as onoMerchantId, which AuthenticateOnoSDKUseCase passes to both of its
 * authenticate overloads.
 */
package com.melvavik.shared.domain.core

import com.melvavik.shared.domain.common.UseCase
import com.melvavik.shared.prefs.PreferenceStorage

open class SaveOnoMerchantIdUseCase(
    private val preferenceStorage: PreferenceStorage
): UseCase<String, Unit>() {

    override fun execute(parameters: String) {
        preferenceStorage.onoMerchantId = parameters
    }

}
