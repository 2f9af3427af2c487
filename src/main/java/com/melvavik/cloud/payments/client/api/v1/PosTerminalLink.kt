/*
 * Immutable proto3 message holding a uuid, a Status, an optional status message, optional nested
 * PosDevice and Terminal messages, and the bytes of any unrecognized fields, which are kept so
 * they survive a round trip. The companion ADAPTER does all serialization. encodedSize and both
 * encode overloads skip uuid and status when they hold their proto3 defaults, and decode starts
 * from those same defaults before overwriting fields tag by tag. equals, hashCode and toString
 * cover every field, and hashCode is cached after the first computation. Kotlin callers derive
 * changed instances through copy, because newBuilder always throws.
 */
package com.melvavik.cloud.payments.client.api.v1

import com.squareup.wire.EnumAdapter
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum
import com.squareup.wire.WireField
import com.squareup.wire.internal.sanitize
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import okio.ByteString

/**
 * OMIT_IDENTITY on uuid and status means an empty uuid and STATUS_UNSPECIFIED are not written.
 * status_message has no such label, so it is written whenever it is non-null, even when empty.
 */
class PosTerminalLink(
  @field:WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY,
      schemaIndex = 0,
  )
  val uuid: String = "",
  @field:WireField(
      tag = 2,
      adapter = "com.melvavik.cloud.payments.client.api.v1.PosTerminalLink${'$'}Status#ADAPTER",
      label = WireField.Label.OMIT_IDENTITY,
      schemaIndex = 1,
  )
  val status: Status = Status.STATUS_UNSPECIFIED,
  /**
   * More detailed status message
   */
  @field:WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      jsonName = "statusMessage",
      schemaIndex = 2,
  )
  val status_message: String? = null,
  @field:WireField(
      tag = 4,
      adapter = "com.melvavik.cloud.payments.client.api.v1.PosDevice#ADAPTER",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "posDevice",
      schemaIndex = 3,
  )
  val pos_device: PosDevice? = null,
  @field:WireField(
      tag = 5,
      adapter = "com.melvavik.cloud.payments.client.api.v1.Terminal#ADAPTER",
      label = WireField.Label.OMIT_IDENTITY,
      schemaIndex = 4,
  )
  val terminal: Terminal? = null,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<PosTerminalLink, Nothing>(ADAPTER, unknownFields) {
  /**
   * Always throws, since this message has no builder; use copy instead. HIDDEN deprecation keeps
   * Kotlin callers from seeing it.
   */
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN
  )
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  /**
   * unknownFields are compared too, so two messages with identical declared fields but different
   * retained unknown bytes are unequal.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PosTerminalLink) return false
    if (unknownFields != other.unknownFields) return false
    if (uuid != other.uuid) return false
    if (status != other.status) return false
    if (status_message != other.status_message) return false
    if (pos_device != other.pos_device) return false
    if (terminal != other.terminal) return false
    return true
  }

  /**
   * The result is cached in the inherited hashCode property. A computed value of 0 cannot be told
   * apart from "not yet computed", so in that case it is recomputed on every call.
   */
  override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + uuid.hashCode()
      result = result * 37 + status.hashCode()
      result = result * 37 + (status_message?.hashCode() ?: 0)
      result = result * 37 + (pos_device?.hashCode() ?: 0)
      result = result * 37 + (terminal?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  /**
   * uuid and status always appear, while null optional fields are left out. For example, a link
   * with status CREATED and nothing else set prints as PosTerminalLink{uuid=<sanitized uuid>,
   * status=CREATED}.
   */
  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """uuid=${sanitize(uuid)}"""
    result += """status=$status"""
    if (status_message != null) result += """status_message=${sanitize(status_message)}"""
    if (pos_device != null) result += """pos_device=$pos_device"""
    if (terminal != null) result += """terminal=$terminal"""
    return result.joinToString(prefix = "PosTerminalLink{", separator = ", ", postfix = "}")
  }

  /**
   * Every parameter defaults to the current value, so copy(status = Status.FAILED) keeps all other
   * fields, including the unknown bytes.
   */
  fun copy(
    uuid: String = this.uuid,
    status: Status = this.status,
    status_message: String? = this.status_message,
    pos_device: PosDevice? = this.pos_device,
    terminal: Terminal? = this.terminal,
    unknownFields: ByteString = this.unknownFields
  ): PosTerminalLink = PosTerminalLink(uuid, status, status_message, pos_device, terminal,
      unknownFields)

  /**
   * Wire numbers 0 to 5. 0 is the proto3 default, which the message encoder omits and decode falls
   * back to.
   */
  enum class Status(
    override val `value`: Int
  ) : WireEnum {
    STATUS_UNSPECIFIED(0),
    PENDING_CREATION(1),
    PENDING_DISCONNECT(2),
    CREATED(3),
    FAILED(4),
    DISCONNECTED(5),
    ;

    companion object {
      /**
       * STATUS_UNSPECIFIED is the identity constant. A number that fromValue cannot map makes
       * decode throw EnumConstantNotFoundException, which PosTerminalLink's decode catches.
       */
      @JvmField
      val ADAPTER: ProtoAdapter<Status> = object : EnumAdapter<Status>(
        Status::class,
        Syntax.PROTO_3,
        STATUS_UNSPECIFIED
      ) {
        override fun fromValue(`value`: Int): Status? = Status.fromValue(value)
      }

      /**
       * Returns null rather than throwing for any number outside 0..5, such as 6 or -1.
       */
      @JvmStatic
      fun fromValue(`value`: Int): Status? = when (value) {
        0 -> STATUS_UNSPECIFIED
        1 -> PENDING_CREATION
        2 -> PENDING_DISCONNECT
        3 -> CREATED
        4 -> FAILED
        5 -> DISCONNECTED
        else -> null
      }
    }
  }

  companion object {
    /**
     * Adapter for the whole message, registered under its type URL and .proto path, using
     * length-delimited encoding as any nested message needs.
     */
    @JvmField
    val ADAPTER: ProtoAdapter<PosTerminalLink> = object : ProtoAdapter<PosTerminalLink>(
      FieldEncoding.LENGTH_DELIMITED, 
      PosTerminalLink::class, 
      "type.googleapis.com/com.melvavik.cloud.payments.client.api.v1.PosTerminalLink", 
      Syntax.PROTO_3, 
      null, 
      "com/melvavik/cloud/payments/client/api/v1/pos_terminal_links.proto"
    ) {
      // Must mirror encode's skip conditions exactly; otherwise the size reported for length
      // prefixes would disagree with the bytes actually written.
      override fun encodedSize(`value`: PosTerminalLink): Int {
        var size = value.unknownFields.size
        if (value.uuid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.uuid)
        if (value.status != Status.STATUS_UNSPECIFIED) size +=
            Status.ADAPTER.encodedSizeWithTag(2, value.status)
        // No null check is needed here because Wire's encodedSizeWithTag counts 0 for a null
        // value.
        size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.status_message)
        if (value.pos_device != null) size += PosDevice.ADAPTER.encodedSizeWithTag(4,
            value.pos_device)
        if (value.terminal != null) size += Terminal.ADAPTER.encodedSizeWithTag(5, value.terminal)
        return size
      }

      // The forward writer emits fields in ascending tag order and appends the retained unknown
      // bytes last.
      override fun encode(writer: ProtoWriter, `value`: PosTerminalLink) {
        if (value.uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.uuid)
        if (value.status != Status.STATUS_UNSPECIFIED) Status.ADAPTER.encodeWithTag(writer, 2,
            value.status)
        // Wire's encodeWithTag writes nothing for null, but an empty string is still written
        // because this field has no identity omission.
        ProtoAdapter.STRING.encodeWithTag(writer, 3, value.status_message)
        if (value.pos_device != null) PosDevice.ADAPTER.encodeWithTag(writer, 4, value.pos_device)
        if (value.terminal != null) Terminal.ADAPTER.encodeWithTag(writer, 5, value.terminal)
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter fills its output from back to front, so the steps run in reverse
      // (unknown bytes first, tag 1 last) to give the same byte layout as the forward encode.
      override fun encode(writer: ReverseProtoWriter, `value`: PosTerminalLink) {
        writer.writeBytes(value.unknownFields)
        if (value.terminal != null) Terminal.ADAPTER.encodeWithTag(writer, 5, value.terminal)
        if (value.pos_device != null) PosDevice.ADAPTER.encodeWithTag(writer, 4, value.pos_device)
        ProtoAdapter.STRING.encodeWithTag(writer, 3, value.status_message)
        if (value.status != Status.STATUS_UNSPECIFIED) Status.ADAPTER.encodeWithTag(writer, 2,
            value.status)
        if (value.uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.uuid)
      }

      // Each field starts at its default, so tags missing from the input keep that default, and a
      // repeated tag overwrites the earlier value.
      override fun decode(reader: ProtoReader): PosTerminalLink {
        var uuid: String = ""
        var status: Status = Status.STATUS_UNSPECIFIED
        var status_message: String? = null
        var pos_device: PosDevice? = null
        var terminal: Terminal? = null
        // forEachTag returns the bytes that readUnknownField and addUnknownField collected for
        // tags this message does not declare.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> uuid = ProtoAdapter.STRING.decode(reader)
            // An unrecognized status number leaves status unchanged and is stored as a VARINT
            // unknown field, so re-encoding keeps it. For example, status 9 decodes as
            // STATUS_UNSPECIFIED with tag 2 value 9 held in unknownFields.
            2 -> try {
              status = Status.ADAPTER.decode(reader)
            } catch (e: EnumConstantNotFoundException) {
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            3 -> status_message = ProtoAdapter.STRING.decode(reader)
            4 -> pos_device = PosDevice.ADAPTER.decode(reader)
            5 -> terminal = Terminal.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PosTerminalLink(
          uuid = uuid,
          status = status,
          status_message = status_message,
          pos_device = pos_device,
          terminal = terminal,
          unknownFields = unknownFields
        )
      }

      // Nested messages are redacted by their own adapters and the unknown bytes are dropped.
      // uuid, status and status_message pass through unchanged.
      override fun redact(`value`: PosTerminalLink): PosTerminalLink = value.copy(
        pos_device = value.pos_device?.let(PosDevice.ADAPTER::redact),
        terminal = value.terminal?.let(Terminal.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
