/*
 * Reads the refund email from preference storage, the same preference that SaveRefundEmailUseCase
 * writes.
 */
package com.melvavik.shared.domain.refund

import com.melvavik.shared.domain.common.UseCase
import com.melvavik.shared.prefs.PreferenceStorage

/**
 * Get last saved refund email
 */
class GetRefundEmailUseCase(private val preferenceStorage: PreferenceStorage) :
    UseCase<Unit, String>() {

    override fun execute(parameters: Unit): String {
        return preferenceStorage.refundEmail
    }
}
