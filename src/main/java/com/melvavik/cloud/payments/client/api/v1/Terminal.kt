/*
 * Defines an immutable proto3 message for a terminal record, with four scalar fields and three
 * nullable nested messages. The scalar fields default to an empty string or an enum value of 0,
 * and the nested messages default to null. The companion ADAPTER converts instances to and from
 * protobuf bytes. Its size and encode methods skip a scalar field that holds its default and any
 * null message. Its decode method starts from those same defaults and overwrites each field it
 * meets. equals and hashCode cover every field including unknownFields, so two values that differ
 * only in unrecognised tags are not equal.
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
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

/**
 * Each parameter maps to the protobuf tag in its annotation. OMIT_IDENTITY marks the fields left
 * off the wire while they hold their default. unknownFields carries the raw bytes of tags this
 * class does not recognise, so encoding writes them back out unchanged.
 */
class Terminal(
  @WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0
  )
  val uuid: String = "",
  @WireField(
    tag = 2,
    adapter = "com.melvavik.cloud.payments.client.api.v1.Terminal${'$'}Status#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 1
  )
  val status: Status = Status.STATUS_UNSPECIFIED,
  @WireField(
    tag = 3,
    adapter = "com.melvavik.cloud.payments.client.api.v1.TerminalModel#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 2
  )
  val model: TerminalModel = TerminalModel.TERMINAL_MODEL_UNSPECIFIED,
  @WireField(
    tag = 4,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "serialNumber",
    schemaIndex = 3
  )
  val serial_number: String = "",
  @WireField(
    tag = 5,
    adapter = "com.melvavik.cloud.payments.client.api.v1.Business#ADAPTER",
    schemaIndex = 4
  )
  val business: Business? = null,
  @WireField(
    tag = 6,
    adapter = "com.melvavik.cloud.payments.client.api.v1.PosLinkDetails#ADAPTER",
    jsonName = "linkedPos",
    schemaIndex = 5
  )
  val linked_pos: PosLinkDetails? = null,
  @WireField(
    tag = 7,
    adapter = "com.melvavik.cloud.payments.client.api.v1.TerminalOnlineStatus#ADAPTER",
    jsonName = "onlineStatus",
    schemaIndex = 6
  )
  val online_status: TerminalOnlineStatus? = null,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<Terminal, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN
  )
  // Always throws AssertionError. Instances come from the constructor, copy or ADAPTER.decode
  // instead.
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is Terminal) return false
    // Unknown bytes are compared before the named fields, so a value decoded with extra
    // unrecognised tags never equals one built directly.
    if (unknownFields != other.unknownFields) return false
    if (uuid != other.uuid) return false
    if (status != other.status) return false
    if (model != other.model) return false
    if (serial_number != other.serial_number) return false
    if (business != other.business) return false
    if (linked_pos != other.linked_pos) return false
    if (online_status != other.online_status) return false
    return true
  }

  override fun hashCode(): Int {
    // Cached in the Message base; 0 means not yet computed.
    var result = super.hashCode
    // A hash that works out to exactly 0 cannot be told apart from "not yet computed", so it is
    // recomputed on every call.
    if (result == 0) {
      result = unknownFields.hashCode()
      // Fields are folded in a fixed order with multiplier 37, and a null nested message
      // contributes 0. Changing the order changes every hash.
      result = result * 37 + uuid.hashCode()
      result = result * 37 + status.hashCode()
      result = result * 37 + model.hashCode()
      result = result * 37 + serial_number.hashCode()
      result = result * 37 + (business?.hashCode() ?: 0)
      result = result * 37 + (linked_pos?.hashCode() ?: 0)
      result = result * 37 + (online_status?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Strings pass through sanitize, and nested messages appear only when non-null; unknownFields
    // is never printed. For example, a default value prints as Terminal{uuid=,
    // status=STATUS_UNSPECIFIED, model=TERMINAL_MODEL_UNSPECIFIED, serial_number=}.
    result += """uuid=${sanitize(uuid)}"""
    result += """status=$status"""
    result += """model=$model"""
    result += """serial_number=${sanitize(serial_number)}"""
    if (business != null) result += """business=$business"""
    if (linked_pos != null) result += """linked_pos=$linked_pos"""
    if (online_status != null) result += """online_status=$online_status"""
    return result.joinToString(prefix = "Terminal{", separator = ", ", postfix = "}")
  }

  // Any argument left out keeps the current value, including unknownFields. This is how redact
  // replaces only some fields.
  fun copy(
    uuid: String = this.uuid,
    status: Status = this.status,
    model: TerminalModel = this.model,
    serial_number: String = this.serial_number,
    business: Business? = this.business,
    linked_pos: PosLinkDetails? = this.linked_pos,
    online_status: TerminalOnlineStatus? = this.online_status,
    unknownFields: ByteString = this.unknownFields
  ): Terminal = Terminal(uuid, status, model, serial_number, business, linked_pos, online_status,
      unknownFields)

  // Each constant's value is the number written on the wire for field 2.
  enum class Status(
    override val value: Int
  ) : WireEnum {
    STATUS_UNSPECIFIED(0),
    ACTIVE(1);

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<Status> = object : EnumAdapter<Status>(
        Status::class,
        Syntax.PROTO_3,
        STATUS_UNSPECIFIED
      ) {
        // Returns null for numbers with no constant. EnumAdapter then throws
        // EnumConstantNotFoundException, which decode catches.
        override fun fromValue(`value`: Int): Status? = Status.fromValue(value)
      }

      @JvmStatic
      fun fromValue(`value`: Int): Status? = when (value) {
        0 -> STATUS_UNSPECIFIED
        1 -> ACTIVE
        else -> null
      }
    }
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<Terminal> = object : ProtoAdapter<Terminal>(
      FieldEncoding.LENGTH_DELIMITED,
      Terminal::class,
      "type.googleapis.com/com.melvavik.cloud.payments.client.api.v1.Terminal",
      Syntax.PROTO_3,
      null,
      "com/melvavik/cloud/payments/client/api/v1/terminal.proto"
    ) {
      // Must add up to exactly the bytes both encode methods write, so a skip rule changed here
      // must also be changed there. A null message adds 0 through encodedSizeWithTag.
      override fun encodedSize(`value`: Terminal): Int {
        var size = value.unknownFields.size
        if (value.uuid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.uuid)
        if (value.status != Terminal.Status.STATUS_UNSPECIFIED) size +=
            Terminal.Status.ADAPTER.encodedSizeWithTag(2, value.status)
        if (value.model != TerminalModel.TERMINAL_MODEL_UNSPECIFIED) size +=
            TerminalModel.ADAPTER.encodedSizeWithTag(3, value.model)
        if (value.serial_number != "") size += ProtoAdapter.STRING.encodedSizeWithTag(4,
            value.serial_number)
        size += Business.ADAPTER.encodedSizeWithTag(5, value.business)
        size += PosLinkDetails.ADAPTER.encodedSizeWithTag(6, value.linked_pos)
        size += TerminalOnlineStatus.ADAPTER.encodedSizeWithTag(7, value.online_status)
        return size
      }

      // Writes tags in ascending order and appends unknown bytes last. encodeWithTag writes
      // nothing for a null message.
      override fun encode(writer: ProtoWriter, `value`: Terminal) {
        if (value.uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.uuid)
        if (value.status != Terminal.Status.STATUS_UNSPECIFIED) Terminal.Status.ADAPTER.encodeWithTag(
            writer, 2, value.status)
        if (value.model != TerminalModel.TERMINAL_MODEL_UNSPECIFIED)
            TerminalModel.ADAPTER.encodeWithTag(writer, 3, value.model)
        if (value.serial_number != "") ProtoAdapter.STRING.encodeWithTag(writer, 4,
            value.serial_number)
        Business.ADAPTER.encodeWithTag(writer, 5, value.business)
        PosLinkDetails.ADAPTER.encodeWithTag(writer, 6, value.linked_pos)
        TerminalOnlineStatus.ADAPTER.encodeWithTag(writer, 7, value.online_status)
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter fills its buffer from the end, so the steps run in the reverse of the
      // forward encoder. Unknown bytes come first and tag 1 comes last, which yields the same
      // final byte order.
      override fun encode(writer: ReverseProtoWriter, `value`: Terminal) {
        writer.writeBytes(value.unknownFields)
        TerminalOnlineStatus.ADAPTER.encodeWithTag(writer, 7, value.online_status)
        PosLinkDetails.ADAPTER.encodeWithTag(writer, 6, value.linked_pos)
        Business.ADAPTER.encodeWithTag(writer, 5, value.business)
        if (value.serial_number != "") ProtoAdapter.STRING.encodeWithTag(writer, 4,
            value.serial_number)
        if (value.model != TerminalModel.TERMINAL_MODEL_UNSPECIFIED)
            TerminalModel.ADAPTER.encodeWithTag(writer, 3, value.model)
        if (value.status != Terminal.Status.STATUS_UNSPECIFIED) Terminal.Status.ADAPTER.encodeWithTag(
            writer, 2, value.status)
        if (value.uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.uuid)
      }

      // Locals start at the defaults the encoder omits, so a field absent from the input decodes
      // to the same value it had before encoding.
      override fun decode(reader: ProtoReader): Terminal {
        var uuid: String = ""
        var status: Terminal.Status = Terminal.Status.STATUS_UNSPECIFIED
        var model: TerminalModel = TerminalModel.TERMINAL_MODEL_UNSPECIFIED
        var serial_number: String = ""
        var business: Business? = null
        var linked_pos: PosLinkDetails? = null
        var online_status: TerminalOnlineStatus? = null
        // forEachTag returns the unknown fields gathered through readUnknownField and
        // addUnknownField while it loops over the tags.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> uuid = ProtoAdapter.STRING.decode(reader)
            // An unrecognised number, such as 9, is not dropped. It is kept as a varint unknown
            // field under tag 2, and status keeps its earlier value, so the number survives
            // re-encoding.
            2 -> try {
              status = Terminal.Status.ADAPTER.decode(reader)
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            3 -> try {
              model = TerminalModel.ADAPTER.decode(reader)
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            // When a tag occurs twice, the later occurrence wins, since each case simply reassigns
            // its variable.
            4 -> serial_number = ProtoAdapter.STRING.decode(reader)
            5 -> business = Business.ADAPTER.decode(reader)
            6 -> linked_pos = PosLinkDetails.ADAPTER.decode(reader)
            7 -> online_status = TerminalOnlineStatus.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return Terminal(
          uuid = uuid,
          status = status,
          model = model,
          serial_number = serial_number,
          business = business,
          linked_pos = linked_pos,
          online_status = online_status,
          unknownFields = unknownFields
        )
      }

      // Scalar fields are kept, each non-null nested message goes through its own adapter's
      // redact, and unknown bytes are discarded.
      override fun redact(`value`: Terminal): Terminal = value.copy(
        business = value.business?.let(Business.ADAPTER::redact),
        linked_pos = value.linked_pos?.let(PosLinkDetails.ADAPTER::redact),
        online_status = value.online_status?.let(TerminalOnlineStatus.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
