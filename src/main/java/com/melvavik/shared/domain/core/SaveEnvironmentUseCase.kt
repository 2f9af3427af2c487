/*
 * Writes the given string to the environment preference as-is; invoke posts Loading first, then
 * Success once the write returns.
 */
package com.melvavik.shared.domain.core

import com.melvavik.shared.domain.common.UseCase
import com.melvavik.shared.prefs.PreferenceStorage

open class SaveEnvironmentUseCase(
    private val preferenceStorage: PreferenceStorage
): UseCase<String, Unit>() {

    override fun execute(parameters: String) {
        preferenceStorage.environment = parameters
    }

}
