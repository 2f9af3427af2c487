/*
 * Hands initialise parameters to the repository's initialise call; the UseCase base turns thrown
 * server or network exceptions into matching error statuses.
 */
package com.melvavik.shared.domain.core

import com.melvavik.shared.data.OnoSDKRepository
import com.melvavik.shared.data.params.InitialiseParams
import com.melvavik.shared.domain.common.UseCase

open class InitialiseOnoSDKUseCase(
    private val repository: OnoSDKRepository
): UseCase<InitialiseParams, Unit>() {

    override fun execute(parameters: InitialiseParams) {
        repository.initialise(parameters)
    }

}
