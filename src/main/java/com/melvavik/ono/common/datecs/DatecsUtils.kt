/*
 * Recognises the terminal by its Bluetooth name and turns a transaction result into the JSON the
 * terminal is sent.
 */
package com.melvavik.ono.common.datecs

import com.melvavik.ono.common.bluetooth.models.BluetoothDevice
import com.melvavik.ono.common.modules.transaction.models.OnoTransactionResult
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object DatecsUtils {
    /**
     * Datecs (NEO) terminals advertise as "PP" or "Neo-" followed by their serial number, e.g.
     * "PP1234567890".
     */
    private val datecsName = Regex("^(PP|Neo-)[0-9A-Za-z]+$")

    /**
     * With explicitNulls off, null properties are left out of the output instead of being written
     * as null.
     */
    private val json = Json { explicitNulls = false }

    /**
     * A device with no name never matches.
     */
    fun isDatecsDevice(bluetoothDevice: BluetoothDevice): Boolean =
        bluetoothDevice.name?.matches(datecsName) == true

    /**
     * The authorisation result as the terminal takes it: sanitised, without null fields.
     */
    fun trimmedAuthorizationResponseToJson(result: OnoTransactionResult): String =
        json.encodeToString(result.sanitizedOnoTransactionResult())
}
