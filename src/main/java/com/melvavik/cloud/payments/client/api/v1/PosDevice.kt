/*
 * Holds a point-of-sale device record (uuid, display name and an optional nested Business) as an
 * immutable proto3 message and converts it to and from the protobuf wire format. The companion
 * ADAPTER does the size calculation, encoding, decoding and redaction, while the class supplies
 * equality, a cached hash, a readable string and copy. Empty strings and a null business are the
 * defaults and are never written, so decoding an absent field gives back the same default. Bytes
 * under unrecognized tags are kept in unknownFields through copy and re-encoding and are dropped
 * only by redact.
 */
package com.melvavik.cloud.payments.client.api.v1

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.WireField
import com.squareup.wire.`internal`.sanitize
import okio.ByteString
import kotlin.DeprecationLevel

/**
 * A POS device and the business it belongs to.
 */
public class PosDevice(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0
  )
  public val uuid: String = "",
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "displayName",
    schemaIndex = 1
  )
  public val display_name: String = "",
  @field:WireField(
    tag = 3,
    adapter = "com.melvavik.cloud.payments.client.api.v1.Business#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 2
  )
  public val business: Business? = null,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<PosDevice, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN
  )
  /**
   * Calling this always throws AssertionError, and the HIDDEN deprecation keeps it out of reach
   * from Kotlin, so derive changed instances with copy instead.
   */
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PosDevice) return false
    // Unknown fields count toward equality, so two devices with identical fields but different
    // unrecognized bytes are not equal.
    if (unknownFields != other.unknownFields) return false
    if (uuid != other.uuid) return false
    if (display_name != other.display_name) return false
    if (business != other.business) return false
    return true
  }

  public override fun hashCode(): Int {
    // The inherited cached hashCode field holds 0 until the first call, which builds the value
    // once with multiplier 37 and stores it; a null business contributes 0.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + uuid.hashCode()
      result = result * 37 + display_name.hashCode()
      result = result * 37 + (business?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """uuid=${sanitize(uuid)}"""
    result += """display_name=${sanitize(display_name)}"""
    // Both strings always appear, escaped by sanitize, even when empty, while business is listed
    // only when present.
    if (business != null) result += """business=$business"""
    return result.joinToString(prefix = "PosDevice{", separator = ", ", postfix = "}")
  }

  public fun copy(
    uuid: String = this.uuid,
    display_name: String = this.display_name,
    business: Business? = this.business,
    unknownFields: ByteString = this.unknownFields
  ): PosDevice = PosDevice(uuid, display_name, business, unknownFields)

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<PosDevice> = object : ProtoAdapter<PosDevice>(
      FieldEncoding.LENGTH_DELIMITED, 
      PosDevice::class, 
      "type.googleapis.com/com.melvavik.cloud.payments.client.api.v1.PosDevice", 
      PROTO_3, 
      null, 
      "com/melvavik/cloud/payments/client/api/v1/pos_device.proto"
    ) {
      public override fun encodedSize(value: PosDevice): Int {
        var size = value.unknownFields.size
        // This must skip exactly the defaults that encode skips, because the size frames the
        // message; for example uuid "abc" costs one key byte, one length byte and three data
        // bytes, 5 in total.
        if (value.uuid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.uuid)
        if (value.display_name != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2,
            value.display_name)
        if (value.business != null) size += Business.ADAPTER.encodedSizeWithTag(3, value.business)
        return size
      }

      public override fun encode(writer: ProtoWriter, value: PosDevice) {
        if (value.uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.uuid)
        if (value.display_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 2,
            value.display_name)
        if (value.business != null) Business.ADAPTER.encodeWithTag(writer, 3, value.business)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, value: PosDevice) {
        // This writer fills its buffer from the end, so the steps run in reverse to give the same
        // byte order as the forward encode: tags 1, 2, 3, then unknown bytes.
        writer.writeBytes(value.unknownFields)
        if (value.business != null) Business.ADAPTER.encodeWithTag(writer, 3, value.business)
        if (value.display_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 2,
            value.display_name)
        if (value.uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.uuid)
      }

      public override fun decode(reader: ProtoReader): PosDevice {
        var uuid: String = ""
        var display_name: String = ""
        var business: Business? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // A repeated tag overwrites the earlier value, so the last occurrence in the input
            // wins.
            1 -> uuid = ProtoAdapter.STRING.decode(reader)
            2 -> display_name = ProtoAdapter.STRING.decode(reader)
            3 -> business = Business.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PosDevice(
          uuid = uuid,
          display_name = display_name,
          business = business,
          unknownFields = unknownFields
        )
      }

      // Only the nested business is redacted, through its own adapter, and unknown fields are
      // cleared; uuid and display_name pass through unchanged.
      public override fun redact(value: PosDevice): PosDevice = value.copy(
        business = value.business?.let(Business.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
