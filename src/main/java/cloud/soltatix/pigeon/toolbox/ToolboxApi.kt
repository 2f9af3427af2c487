// Pigeon (v22) Kotlin code for the Dart package munch_hardware, in the form Pigeon generates it
// (the Dart definitions are not in this repository). See also: https://pub.dev/packages/pigeon
@file:Suppress("UNCHECKED_CAST", "ArrayInDataClass")

package cloud.soltatix.pigeon.toolbox

import cloud.soltatix.pigeon.PigeonUtils
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * Raw values, not ordinals, cross the channel as Longs, so they must stay in step with the Dart
 * side; renumbering an entry changes what the other side decodes.
 */
enum class StatusTypes(val raw: Int) {
  SUCCESS(0),
  BLUETOOTH_FEATURE_MISSING(1),
  BLUETOOTH_TURNED_OFF(2),
  BLUETOOTH_PERMISSION_REQUIRED(3),
  LOCATION_PERMISSION_REQUIRED(4),
  BLUETOOTH_CONNECT_FAILED(5),
  BLUETOOTH_SEND_FAILED(6);

  companion object {
    /**
     * Searches the values one by one. An unknown raw value such as ofRaw(9) returns null, and the
     * codec passes that on as a null value.
     */
    fun ofRaw(raw: Int): StatusTypes? {
      return values().firstOrNull { it.raw == raw }
    }
  }
}

/**
 * Uses the same raw-value scheme and null-on-unknown lookup as StatusTypes.
 */
enum class Permissions(val raw: Int) {
  BLUETOOTH(0),
  BLUETOOTH_SCAN(1),
  BLUETOOTH_CONNECT(2),
  LOCATION_FINE(3);

  companion object {
    fun ofRaw(raw: Int): Permissions? {
      return values().firstOrNull { it.raw == raw }
    }
  }
}

/** Generated class from Pigeon that represents data sent in messages. */
data class BlueDevice (
  val address: String
)
 {
  companion object {
    /**
     * Fields are read by position, so the order here must match toList and the Dart class. A list
     * that is too short throws IndexOutOfBoundsException.
     */
    fun fromList(pigeonVar_list: List<Any?>): BlueDevice {
      val address = pigeonVar_list[0] as String
      return BlueDevice(address)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      address,
    )
  }
}

/** Generated class from Pigeon that represents data sent in messages. */
data class CommsPayload (
  val target: BlueDevice,
  val serviceUuid: String,
  val insecure: Boolean,
  val delayAfterConnectingMs: Long,
  val payload: ByteArray,
  val delayBeforeClosingMs: Long
)
 {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): CommsPayload {
      // target is already a BlueDevice, because the codec rebuilt its tagged list (tag 131) before
      // handing this outer list over.
      val target = pigeonVar_list[0] as BlueDevice
      val serviceUuid = pigeonVar_list[1] as String
      val insecure = pigeonVar_list[2] as Boolean
      val delayAfterConnectingMs = pigeonVar_list[3] as Long
      // The payload arrives as the standard codec's byte array.
      val payload = pigeonVar_list[4] as ByteArray
      val delayBeforeClosingMs = pigeonVar_list[5] as Long
      return CommsPayload(target, serviceUuid, insecure, delayAfterConnectingMs, payload, delayBeforeClosingMs)
    }
  }
  /**
   * The order here is the wire order that fromList and the Dart side read back.
   */
  fun toList(): List<Any?> {
    return listOf(
      target,
      serviceUuid,
      insecure,
      delayAfterConnectingMs,
      payload,
      delayBeforeClosingMs,
    )
  }
}

/** Generated class from Pigeon that represents data sent in messages. */
data class BlueResponse (
  val status: StatusTypes
)
 {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): BlueResponse {
      // The codec has already turned status into a StatusTypes through tag 129. A raw value that
      // ofRaw does not know yields null, and this non-null cast then throws.
      val status = pigeonVar_list[0] as StatusTypes
      return BlueResponse(status)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      status,
    )
  }
}
/**
 * Follows the same scheme as the biometrics codec but has its own numbering: both codecs use 129
 * to 133 for different types, so a value can be decoded only by the codec of its own API.
 */
private open class ToolboxPigeonCodec : StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      129.toByte() -> {
        return (readValue(buffer) as Long?)?.let {
          StatusTypes.ofRaw(it.toInt())
        }
      }
      130.toByte() -> {
        return (readValue(buffer) as Long?)?.let {
          Permissions.ofRaw(it.toInt())
        }
      }
      131.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          BlueDevice.fromList(it)
        }
      }
      132.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          CommsPayload.fromList(it)
        }
      }
      133.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          BlueResponse.fromList(it)
        }
      }
      else -> super.readValueOfType(type, buffer)
    }
  }
  /**
   * Writes the tag byte, then the raw Long or field list; nested BlueDevice and StatusTypes values
   * get their own tags through the recursive call.
   */
  override fun writeValue(stream: ByteArrayOutputStream, value: Any?)   {
    when (value) {
      is StatusTypes -> {
        stream.write(129)
        writeValue(stream, value.raw.toLong())
      }
      is Permissions -> {
        stream.write(130)
        writeValue(stream, value.raw.toLong())
      }
      is BlueDevice -> {
        stream.write(131)
        writeValue(stream, value.toList())
      }
      is CommsPayload -> {
        stream.write(132)
        writeValue(stream, value.toList())
      }
      is BlueResponse -> {
        stream.write(133)
        writeValue(stream, value.toList())
      }
      else -> super.writeValue(stream, value)
    }
  }
}

/** Generated interface from Pigeon that represents a handler of messages from Flutter. */
interface ToolboxApi {
  /**
   * Unlike BiometricsApi, these methods are synchronous: each reply is built from the return value
   * or from the exception thrown.
   */
  fun openBluetoothSettings()
  fun openLocationSettings()
  fun bluetoothStatus(): BlueResponse
  fun bluetoothConnectSendDisconnect(payload: CommsPayload): BlueResponse

  companion object {
    /** The codec used by ToolboxApi. */
    val codec: MessageCodec<Any?> by lazy {
      ToolboxPigeonCodec()
    }
    /** Sets up an instance of `ToolboxApi` to handle messages through the `binaryMessenger`. */
    @JvmOverloads
    fun setUp(binaryMessenger: BinaryMessenger, api: ToolboxApi?, messageChannelSuffix: String = "") {
      // Same suffix rule as BiometricsApi.setUp; an empty suffix leaves the names unchanged.
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.munch_hardware.ToolboxApi.openBluetoothSettings$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              api.openBluetoothSettings()
              listOf(null)
            } catch (exception: Throwable) {
              PigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.munch_hardware.ToolboxApi.openLocationSettings$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              api.openLocationSettings()
              listOf(null)
            } catch (exception: Throwable) {
              PigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.munch_hardware.ToolboxApi.bluetoothStatus$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              // The returned BlueResponse is wrapped in a one-element list; the codec writes it
              // with tag 133 and its status with tag 129.
              listOf(api.bluetoothStatus())
            } catch (exception: Throwable) {
              PigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.munch_hardware.ToolboxApi.bluetoothConnectSendDisconnect$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val payloadArg = args[0] as CommsPayload
            // The reply is sent only after the call returns, so the channel's answer waits for the
            // whole connect, send and close to finish.
            val wrapped: List<Any?> = try {
              listOf(api.bluetoothConnectSendDisconnect(payloadArg))
            } catch (exception: Throwable) {
              PigeonUtils.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
    }
  }
}
