/*
 * Reads card-machine facts from Bluetooth device names and firmware strings. One name pattern is
 * shared by device detection and serial extraction, so editing it changes both, while the model
 * check looks only at name prefixes. It also decides whether the EMV configuration version is new
 * enough and hex-encodes raw bytes into a SensitiveString.
 */
package com.melvavik.ono.common.miura

import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.bluetooth.models.BluetoothDevice
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.ono.common.utils.OnoSdkUtils

internal object OnoMiuraUtils {

    /**
     * The whole name must be one of four prefixes, ignoring case, followed by exactly three or six
     * digits; for example "miura 123" matches, while "miura 1234" does not.
     */
    private val miuraDeviceNameMatcher = """^(yoco-lite-|yoco-pro-|yoco\s|miura\s)(\d{6}|\d{3})$""".toRegex(RegexOption.IGNORE_CASE)

    const val INVALID_SERIAL_NUMBER = "Invalid Serial Number"

    fun isMiuraDevice(btDevice: BluetoothDevice): Boolean = btDevice.name?.matches(miuraDeviceNameMatcher) == true

    fun deviceSerialNumber(btDevice: BluetoothDevice): String {
        return btDevice.name?.let {
            // The last group is the digit group, so "MIURA 123456" yields "123456"; a null name or
            // a failed match falls back to INVALID_SERIAL_NUMBER.
            miuraDeviceNameMatcher.matchEntire(it)?.groups?.lastOrNull()?.value
        } ?: INVALID_SERIAL_NUMBER
    }

    fun deviceModel(btDevice: BluetoothDevice): TerminalModel {
        return when {
            // Only the prefix is checked, so a name failing the full pattern can still get a
            // model, and names with the space-separated prefixes give UNKNOWN.
            btDevice.name?.startsWith("yoco-lite-", ignoreCase = true) == true -> TerminalModel.SHUTTLE
            btDevice.name?.startsWith("yoco-pro-", ignoreCase = true) == true -> TerminalModel.M010
            else -> TerminalModel.UNKNOWN
        }
    }

    fun loggingTag(className: String) = OnoSDK.loggingTag("miura", className)

    const val MAX_CONNECTION_RETRIES = 3

    /**
     * The first digit cannot be zero, and the dots are optional.
     */
    private val miuraOnoEmvVersionMatcher = """^(ONO-)([1-9][0-9]*+\.?\d+\.?\d+)$""".toRegex()

    // Timeout while waiting for a card to be presented.
    const val WAIT_FOR_CARD_TIMEOUT_MILLIS = 60_000L

    private const val REQUIRED_ONO_EMV_CONFIG_VERSION = 100

    fun hasRequiredOnoEmvConfigVersion(emvConfigVersion: String?): Boolean {
        if (emvConfigVersion == null) return false
        if (!emvConfigVersion.matches(miuraOnoEmvVersionMatcher)) return false

        // The dots are removed from the version group and the rest is read as an integer;
        // "ONO-1.0.0" becomes "100" and then 100, which passes, while "ONO-0.9.9" fails the
        // pattern and returns false.
        return miuraOnoEmvVersionMatcher.matchEntire(emvConfigVersion)
            ?.groups?.lastOrNull()?.value
            ?.replace(".", "")?.toInt()?.let {
                it >= REQUIRED_ONO_EMV_CONFIG_VERSION
            } ?: false
    }

    fun fromBytesToTlv(data: ByteArray) = SensitiveString(OnoSdkUtils.byteArrayToHexString(data))
}
