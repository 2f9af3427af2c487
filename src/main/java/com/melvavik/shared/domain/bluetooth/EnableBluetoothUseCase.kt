/*
 * Asks the Bluetooth repository to turn Bluetooth on, taking no input and returning nothing to the
 * caller.
 */
package com.melvavik.shared.domain.bluetooth

import com.melvavik.shared.data.BluetoothRepository
import com.melvavik.shared.domain.common.UseCase

import kotlin.Unit

open class EnableBluetoothUseCase(private val repository: BluetoothRepository) :
    UseCase<Unit, Unit>() {

    override fun execute(parameters: Unit) {
        repository.enableBluetooth()
    }
}
