/*
 * Clears the stored session preferences and then the SDK logs, in that order, when invoked.
 */
package com.melvavik.shared.domain.core

import com.melvavik.ono.common.OnoSDK
import com.melvavik.shared.domain.common.UseCase
import com.melvavik.shared.prefs.PreferenceStorage

open class LogoutUseCase(
    private val preferenceStorage: PreferenceStorage
): UseCase<Unit, Unit>() {

    override fun execute(parameters: Unit) {
        preferenceStorage.apply {
            clearPreference("onoMerchantId")
            clearPreference("apiToken")
            clearPreference("terminal")
            clearPreference("integratorName")
            clearPreference("integratorUUID")
            clearPreference("refundEmail")
        }

        // If any clearPreference call above throws, this is skipped and the caller receives an
        // error DataResult.
        OnoSDK.clearLogs()
    }

}
