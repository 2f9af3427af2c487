// Pigeon (v22) Kotlin code for the Dart package munch_hardware, in the form Pigeon generates it
// (the Dart definitions are not in this repository). See also: https://pub.dev/packages/pigeon
@file:Suppress("UNCHECKED_CAST", "ArrayInDataClass")

package cloud.soltatix.pigeon

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * BiometricsApi and BiometricsCallbacks share this codec. Each custom type owns one tag byte, and
 * readValueOfType and writeValue must map the same byte to the same type, as must the codec on the
 * Dart side. Any value without a tag here falls through to the standard codec.
 */
private open class BiometricsPigeonCodec : StandardMessageCodec() {
  /**
   * Called after the standard codec has read a tag byte it does not handle itself; it reads the
   * value that follows the tag and rebuilds the type that tag stands for.
   */
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      // Enums travel as their raw Int widened to a Long. A null payload gives null, and any
      // payload that is not a Long makes the cast throw.
      129.toByte() -> {
        return (readValue(buffer) as Long?)?.let {
          FingerTypes.ofRaw(it.toInt())
        }
      }
      130.toByte() -> {
        return (readValue(buffer) as Long?)?.let {
          FailedReasons.ofRaw(it.toInt())
        }
      }
      131.toByte() -> {
        return (readValue(buffer) as Long?)?.let {
          UsbStatus.ofRaw(it.toInt())
        }
      }
      // Structured types travel as the list of their fields. The safe cast turns a payload that is
      // not a list into null instead of throwing. Tagged values nested inside the list are already
      // rebuilt, because readValue goes back through this same codec.
      132.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          ReaderCapabilities.fromList(it)
        }
      }
      133.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          ReaderSpecifications.fromList(it)
        }
      }
      134.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          UsbStatusUpdate.fromList(it)
        }
      }
      135.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          FmdContainer.fromList(it)
        }
      }
      136.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          CaptureResult.fromList(it)
        }
      }
      137.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          EnrollmentReq.fromList(it)
        }
      }
      138.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          EnrollmentProgress.fromList(it)
        }
      }
      139.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          EnrollmentData.fromList(it)
        }
      }
      140.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          ErrorContainer.fromList(it)
        }
      }
      141.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          FingerprintData.fromList(it)
        }
      }
      142.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          IdentificationReq.fromList(it)
        }
      }
      143.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          Match.fromList(it)
        }
      }
      144.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          IdentificationRes.fromList(it)
        }
      }
      145.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          TestStatusUpdate.fromList(it)
        }
      }
      else -> super.readValueOfType(type, buffer)
    }
  }
  /**
   * Writes the tag byte, then the value's plain form. The recursive writeValue passes through this
   * override again, so custom types inside a toList() result get their own tags. Example: a
   * UsbStatus goes out as byte 131 followed by its raw value as a Long.
   */
  override fun writeValue(stream: ByteArrayOutputStream, value: Any?)   {
    when (value) {
      is FingerTypes -> {
        stream.write(129)
        writeValue(stream, value.raw.toLong())
      }
      is FailedReasons -> {
        stream.write(130)
        writeValue(stream, value.raw.toLong())
      }
      is UsbStatus -> {
        stream.write(131)
        writeValue(stream, value.raw.toLong())
      }
      is ReaderCapabilities -> {
        stream.write(132)
        writeValue(stream, value.toList())
      }
      is ReaderSpecifications -> {
        stream.write(133)
        writeValue(stream, value.toList())
      }
      is UsbStatusUpdate -> {
        stream.write(134)
        writeValue(stream, value.toList())
      }
      is FmdContainer -> {
        stream.write(135)
        writeValue(stream, value.toList())
      }
      is CaptureResult -> {
        stream.write(136)
        writeValue(stream, value.toList())
      }
      is EnrollmentReq -> {
        stream.write(137)
        writeValue(stream, value.toList())
      }
      is EnrollmentProgress -> {
        stream.write(138)
        writeValue(stream, value.toList())
      }
      is EnrollmentData -> {
        stream.write(139)
        writeValue(stream, value.toList())
      }
      is ErrorContainer -> {
        stream.write(140)
        writeValue(stream, value.toList())
      }
      is FingerprintData -> {
        stream.write(141)
        writeValue(stream, value.toList())
      }
      is IdentificationReq -> {
        stream.write(142)
        writeValue(stream, value.toList())
      }
      is Match -> {
        stream.write(143)
        writeValue(stream, value.toList())
      }
      is IdentificationRes -> {
        stream.write(144)
        writeValue(stream, value.toList())
      }
      is TestStatusUpdate -> {
        stream.write(145)
        writeValue(stream, value.toList())
      }
      else -> super.writeValue(stream, value)
    }
  }
}

/** Generated interface from Pigeon that represents a handler of messages from Flutter. */
interface BiometricsApi {
  /**
   * Every method is asynchronous: the channel reply goes out only when the implementation invokes
   * its callback with Result.success or Result.failure.
   */
  fun init(callback: (Result<Unit>) -> Unit)
  fun getCapabilities(callback: (Result<ReaderCapabilities>) -> Unit)
  fun getSpecifications(callback: (Result<ReaderSpecifications>) -> Unit)
  fun capture(callback: (Result<CaptureResult>) -> Unit)
  fun cancel(callback: (Result<Unit>) -> Unit)
  fun enrollment(req: EnrollmentReq, callback: (Result<Unit>) -> Unit)
  fun identification(req: IdentificationReq, callback: (Result<IdentificationRes>) -> Unit)
  fun testCallback(uuid: String, callback: (Result<Unit>) -> Unit)

  /**
   * The codec is built on first use and then shared by every channel that setUp opens.
   */
  companion object {
    /** The codec used by BiometricsApi. */
    val codec: MessageCodec<Any?> by lazy {
      BiometricsPigeonCodec()
    }
    /** Sets up an instance of `BiometricsApi` to handle messages through the `binaryMessenger`. */
    @JvmOverloads
    fun setUp(binaryMessenger: BinaryMessenger, api: BiometricsApi?, messageChannelSuffix: String = "") {
      // An empty suffix leaves channel names unchanged. A suffix "a" turns ...BiometricsApi.init
      // into ...BiometricsApi.init.a, so several instances can register on one messenger, as long
      // as the Dart side uses the same suffix.
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.munch_hardware.BiometricsApi.init$separatedMessageChannelSuffix", codec)
        // With a null api, the else branch clears the handler for this name, so setUp(messenger,
        // null) unregisters every method registered earlier with the same suffix.
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            api.init{ result: Result<Unit> ->
              val error = result.exceptionOrNull()
              // A failure replies with the three-element list from wrapError and a success with a
              // one-element list, so the Dart side tells the two apart by the list's length.
              if (error != null) {
                reply.reply(PigeonUtils.wrapError(error))
              } else {
                // Unit results reply with [null], since there is no value to send.
                reply.reply(PigeonUtils.wrapResult(null))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.munch_hardware.BiometricsApi.getCapabilities$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            api.getCapabilities{ result: Result<ReaderCapabilities> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(PigeonUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(PigeonUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.munch_hardware.BiometricsApi.getSpecifications$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            api.getSpecifications{ result: Result<ReaderSpecifications> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(PigeonUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(PigeonUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.munch_hardware.BiometricsApi.capture$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            api.capture{ result: Result<CaptureResult> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(PigeonUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(PigeonUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.munch_hardware.BiometricsApi.cancel$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            api.cancel{ result: Result<Unit> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(PigeonUtils.wrapError(error))
              } else {
                reply.reply(PigeonUtils.wrapResult(null))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.munch_hardware.BiometricsApi.enrollment$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val reqArg = args[0] as EnrollmentReq
            api.enrollment(reqArg) { result: Result<Unit> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(PigeonUtils.wrapError(error))
              } else {
                reply.reply(PigeonUtils.wrapResult(null))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.munch_hardware.BiometricsApi.identification$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // The codec has already rebuilt args[0] from tag 142, so this is a plain cast.
            val reqArg = args[0] as IdentificationReq
            api.identification(reqArg) { result: Result<IdentificationRes> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(PigeonUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.reply(PigeonUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.munch_hardware.BiometricsApi.testCallback$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // The uuid is a standard-codec string, so no custom tag is involved.
            val uuidArg = args[0] as String
            api.testCallback(uuidArg) { result: Result<Unit> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(PigeonUtils.wrapError(error))
              } else {
                reply.reply(PigeonUtils.wrapResult(null))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
    }
  }
}
/** Generated class from Pigeon that represents Flutter messages that can be called from Kotlin. */
class BiometricsCallbacks(private val binaryMessenger: BinaryMessenger, private val messageChannelSuffix: String = "") {
  companion object {
    /** The codec used by BiometricsCallbacks. */
    val codec: MessageCodec<Any?> by lazy {
      BiometricsPigeonCodec()
    }
  }
  /**
   * Sends the update to the Dart handler as a one-argument list and maps the reply. A list longer
   * than one element is an error made of code, message and details. A shorter list is success.
   * Anything else, such as null when no Dart handler is listening, becomes a channel-error.
   */
  fun onUsbStatusChanged(statusArg: UsbStatusUpdate, callback: (Result<Unit>) -> Unit)
{
    // Same suffix rule as setUp; it must equal the suffix the Dart side registered, or the send
    // reaches no handler.
    val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
    val channelName = "dev.flutter.pigeon.munch_hardware.BiometricsCallbacks.onUsbStatusChanged$separatedMessageChannelSuffix"
    // A new channel object is built on every call; nothing is kept between calls.
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
    channel.send(listOf(statusArg)) {
      if (it is List<*>) {
        if (it.size > 1) {
          // Example: the reply ["BUSY", "reader busy", null] reaches the callback as a failure
          // holding FlutterError("BUSY", "reader busy", null).
          callback(Result.failure(FlutterError(it[0] as String, it[1] as String, it[2] as String?)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        // A reply that is not a list means the message reached no handler, so the failure names
        // the channel.
        callback(Result.failure(PigeonUtils.createConnectionError(channelName)))
      } 
    }
  }
  /**
   * Same send and reply handling as onUsbStatusChanged, carrying one EnrollmentProgress.
   */
  fun onEnrollmentProgress(progressArg: EnrollmentProgress, callback: (Result<Unit>) -> Unit)
{
    val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
    val channelName = "dev.flutter.pigeon.munch_hardware.BiometricsCallbacks.onEnrollmentProgress$separatedMessageChannelSuffix"
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
    channel.send(listOf(progressArg)) {
      if (it is List<*>) {
        if (it.size > 1) {
          callback(Result.failure(FlutterError(it[0] as String, it[1] as String, it[2] as String?)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        callback(Result.failure(PigeonUtils.createConnectionError(channelName)))
      } 
    }
  }
  /**
   * Same send and reply handling as onUsbStatusChanged, carrying the finished EnrollmentData.
   */
  fun onEnrollmentComplete(dataArg: EnrollmentData, callback: (Result<Unit>) -> Unit)
{
    val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
    val channelName = "dev.flutter.pigeon.munch_hardware.BiometricsCallbacks.onEnrollmentComplete$separatedMessageChannelSuffix"
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
    channel.send(listOf(dataArg)) {
      if (it is List<*>) {
        if (it.size > 1) {
          callback(Result.failure(FlutterError(it[0] as String, it[1] as String, it[2] as String?)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        callback(Result.failure(PigeonUtils.createConnectionError(channelName)))
      } 
    }
  }
  /**
   * Same send and reply handling as onUsbStatusChanged, carrying an ErrorContainer to the Dart
   * side.
   */
  fun onPluginError(errorArg: ErrorContainer, callback: (Result<Unit>) -> Unit)
{
    val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
    val channelName = "dev.flutter.pigeon.munch_hardware.BiometricsCallbacks.onPluginError$separatedMessageChannelSuffix"
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
    channel.send(listOf(errorArg)) {
      if (it is List<*>) {
        if (it.size > 1) {
          callback(Result.failure(FlutterError(it[0] as String, it[1] as String, it[2] as String?)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        callback(Result.failure(PigeonUtils.createConnectionError(channelName)))
      } 
    }
  }
  /**
   * Same send and reply handling as onUsbStatusChanged, carrying one TestStatusUpdate.
   */
  fun testStatusUpdate(updateArg: TestStatusUpdate, callback: (Result<Unit>) -> Unit)
{
    val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
    val channelName = "dev.flutter.pigeon.munch_hardware.BiometricsCallbacks.testStatusUpdate$separatedMessageChannelSuffix"
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
    channel.send(listOf(updateArg)) {
      if (it is List<*>) {
        if (it.size > 1) {
          callback(Result.failure(FlutterError(it[0] as String, it[1] as String, it[2] as String?)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        callback(Result.failure(PigeonUtils.createConnectionError(channelName)))
      } 
    }
  }
}
