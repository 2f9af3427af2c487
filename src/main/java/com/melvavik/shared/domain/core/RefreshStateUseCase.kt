/*
 * Asks the repository to refresh its state; the Unit result only reports whether the call threw.
 */
package com.melvavik.shared.domain.core

import com.melvavik.shared.data.OnoSDKRepository
import com.melvavik.shared.domain.common.UseCase

open class RefreshStateUseCase(
    private val repository: OnoSDKRepository,
): UseCase<Unit, Unit>() {

    override fun execute(parameters: Unit) {
        repository.refreshState()
    }

}
