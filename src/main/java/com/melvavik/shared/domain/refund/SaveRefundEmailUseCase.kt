/*
 * Stores the given email as the refund email in preference storage, replacing any earlier value,
 * and GetRefundEmailUseCase reads it back.
 */
package com.melvavik.shared.domain.refund

import com.melvavik.shared.domain.common.UseCase
import com.melvavik.shared.prefs.PreferenceStorage

/**
 * Save refund email
 */
class SaveRefundEmailUseCase(private val preferenceStorage: PreferenceStorage) : UseCase<String, Unit>() {

    override fun execute(parameters: String) {
        preferenceStorage.refundEmail = parameters
    }
}
