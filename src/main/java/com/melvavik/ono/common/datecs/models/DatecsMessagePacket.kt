/*
 * Builds and parses framed messages, each a command type with an optional payload. toByteArray
 * wraps one message with a length, a CRC8 and STX/ETX markers. fromByteArray scans a receive
 * buffer, passes the first valid frame to a callback and reports how many bytes the caller may
 * discard. Payloads read back either as one zero-terminated string or as several zero-separated
 * strings.
 */
package com.melvavik.ono.common.datecs.models

import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.datecs.enums.DatecsMessageType
import com.melvavik.ono.common.datecs.util.DatecsUtil
import com.melvavik.ono.common.logging.Logger

// Frame layout: STX, length (lo, hi), command, data..., CRC8, ETX
data class DatecsMessagePacket(
    val command: DatecsMessageType,
    var data: ByteArray? = null
) {
    val TAG = OnoSDK.loggingTag("datecs", "DatecsMessagePacket")

    companion object {
        val TAG = OnoSDK.loggingTag("datecs", "DatecsMessagePacket")
        const val STX: Byte = 2
        const val ETX: Byte = 3

        // Returns -1 while no complete frame is buffered, the index past ETX after a valid frame,
        // or the buffer size when the length or CRC checks fail; both positive results also
        // consume any bytes before STX.
        fun fromByteArray(byteArray: ByteArray, packetHandler: (DatecsMessagePacket) -> Unit): Int {
            var ret = -1
            val stxIndex = byteArray.indexOf(STX)
            var packetReceived = false
            var commandLength = 0
            var etxIndex = -1

            // Six bytes from STX is the shortest possible frame, one with no data.
            if (stxIndex != -1 && byteArray.size > stxIndex + 5) {
                commandLength = byteArray[stxIndex + 1].toUByte().toInt() or byteArray[stxIndex + 2].toUByte()
                    .toInt() * 256
                // Length covers the length bytes, command and data, so ETX should sit Length + 2
                // after STX; two data bytes give length 5 and, with STX at 0, ETX at index 7.
                val proposedPositionEtx = commandLength + stxIndex + 2
                if (byteArray.size >= proposedPositionEtx) {
                    val etxOffset = byteArray.copyOfRange(proposedPositionEtx, byteArray.size)
                        .indexOf(ETX)
                    if (etxOffset != -1) {
                        etxIndex = proposedPositionEtx + etxOffset
                        packetReceived = true
                    }
                }
            }

            if (packetReceived) {
                val messageCrc = byteArray[etxIndex - 1]
                val commandBytes = byteArray.copyOfRange(stxIndex + 1, etxIndex - 1)
                // These bytes are exactly what toByteArray checksums; an ETX found later than
                // expected makes the sizes disagree.
                if ((commandLength >= 3) && (commandLength == commandBytes.size) && (messageCrc == DatecsUtil.calculateCrc8(commandBytes))) {
                    packetHandler(
                        DatecsMessagePacket(
                            DatecsMessageType.fromByte(commandBytes[2]),
                            commandBytes.copyOfRange(3, commandBytes.size)
                        )
                    )
                    ret = etxIndex + 1
                } else {
                    Logger.e(TAG, "Error parsing packet size:$commandLength=${commandBytes.size} crc:${messageCrc.toInt()}=${DatecsUtil.calculateCrc8(commandBytes).toInt()}")
                    // A bad frame makes the caller drop the whole buffer, including any later STX.
                    ret = byteArray.size
                }
            }
            return ret
        }
    }

    fun ByteArray.nextIndexOf(from: Int, b: Byte) = if (from >= size) {
        -1
    } else {
        (from until size).firstOrNull { this[it] == b } ?: -1
    }

    fun toByteArray(): ByteArray {
        // Length goes low byte first: 300 data bytes give 303, sent as 0x2F then 0x01.
        val commandLength = (data?.size ?: 0) + 3
        var command = byteArrayOf(
            commandLength.toByte(),
            (commandLength ushr 8).toByte(),
            this.command.toByte()
        ).let {
            it + (data ?: byteArrayOf())
        }

        command += DatecsUtil.calculateCrc8(command)

        return byteArrayOf(STX) + command + ETX
    }

    // Splits the data into null-terminated strings
    fun toStringArray() = (data?.let {
        return@let if (it.size == 0) {
            arrayOf()
        } else {
            var from = 0
            var to = 0
            var tmp = emptyArray<String>()

            // Each pass takes bytes up to the next zero, so A B 0 C D yields AB and CD, and a
            // trailing zero adds no empty string.
            while (to != -1 && to < it.size) {
                from = to
                to = it.nextIndexOf(from, 0)
                if (to != -1) {
                    tmp += it.copyOfRange(from, to).decodeToString()
                    to++
                } else {
                    tmp += it.copyOfRange(from, it.size).decodeToString()
                }
            }
            tmp
        }
    } ?: emptyArray())

    override fun toString(): String {
        return (data?.let {
            return@let if (it.size == 0) {
                ""
            } else {
                // Only bytes before the first zero are decoded; null or empty data yields an empty
                // string.
                val end = it.indexOf(0).let { nullByte ->
                    if (nullByte == -1) it.size else nullByte
                }
                it.decodeToString(0, end)
            }
        } ?: "")
    }
}
