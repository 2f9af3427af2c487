/*
 * Returns the repository's answer to whether Bluetooth is on, read synchronously; the Unit
 * parameter is not used.
 */
package com.melvavik.shared.domain.bluetooth

import com.melvavik.shared.data.BluetoothRepository
import com.melvavik.shared.domain.common.UseCase

import kotlin.Unit

open class IsBluetoothEnabledUseCase(private val repository: BluetoothRepository) :
    UseCase<Unit, Boolean>() {

    override fun execute(parameters: Unit): Boolean = repository.isBluetoothEnabled()

}
