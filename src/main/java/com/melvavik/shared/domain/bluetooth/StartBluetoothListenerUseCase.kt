/*
 * Registers the repository's Bluetooth listener; nothing here stops a second execute from calling
 * setBluetoothRepoListener again.
 */
package com.melvavik.shared.domain.bluetooth

import com.melvavik.shared.data.BluetoothRepository
import com.melvavik.shared.domain.common.UseCase

import kotlin.Unit

open class StartBluetoothListenerUseCase(private val repository: BluetoothRepository) :
    UseCase<Unit, Unit>() {

    override fun execute(parameters: Unit) {
        repository.setBluetoothRepoListener()
    }
}
