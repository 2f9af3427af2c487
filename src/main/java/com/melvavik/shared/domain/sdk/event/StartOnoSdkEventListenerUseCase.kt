/*
 * Tells the SDK repository to begin listening for SDK events, and StopOnoSdkEventListenerUseCase
 * ends the same listening.
 */
package com.melvavik.shared.domain.sdk.event

import com.melvavik.shared.data.OnoSDKRepository
import com.melvavik.shared.domain.common.UseCase

/**
 * Start listening to OnoSdk events
 */
class StartOnoSdkEventListenerUseCase(private val repository: OnoSDKRepository) :
    UseCase<Unit, Unit>() {

    override fun execute(parameters: Unit) {
        repository.startListeningSdkEvents()
    }
}
