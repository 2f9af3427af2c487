/*
 * Holds the details of a POS link (its own uuid plus the uuid and name of a POS device) as an
 * immutable proto3 message of three strings and converts it to and from the protobuf wire format.
 * The companion ADAPTER computes sizes, encodes, decodes and redacts, and the class adds equality,
 * a cached hash, a string form and copy. An empty string is the default for every field and is
 * never written, so a field missing from the input decodes back to empty. Unrecognized tags
 * survive in unknownFields until redact clears them.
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
 * Data structure containing the details of the PosLink
 */
public class PosLinkDetails(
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
    jsonName = "posDeviceUuid",
    schemaIndex = 1
  )
  public val pos_device_uuid: String = "",
  @field:WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "posDeviceName",
    schemaIndex = 2
  )
  public val pos_device_name: String = "",
  unknownFields: ByteString = ByteString.EMPTY
) : Message<PosLinkDetails, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN
  )
  /**
   * This always throws AssertionError and is hidden from Kotlin callers, so new values come from
   * the constructor or copy.
   */
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PosLinkDetails) return false
    // Equality compares the unrecognized bytes too, not just the three strings.
    if (unknownFields != other.unknownFields) return false
    if (uuid != other.uuid) return false
    if (pos_device_uuid != other.pos_device_uuid) return false
    if (pos_device_name != other.pos_device_name) return false
    return true
  }

  public override fun hashCode(): Int {
    // The value is computed once and cached in the inherited hashCode field, where 0 means not yet
    // computed; each string is folded in with multiplier 37 after the unknown fields' hash.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + uuid.hashCode()
      result = result * 37 + pos_device_uuid.hashCode()
      result = result * 37 + pos_device_name.hashCode()
      hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // All three fields are always printed through sanitize, including empty ones, so the output
    // has a fixed shape.
    result += """uuid=${sanitize(uuid)}"""
    result += """pos_device_uuid=${sanitize(pos_device_uuid)}"""
    result += """pos_device_name=${sanitize(pos_device_name)}"""
    return result.joinToString(prefix = "PosLinkDetails{", separator = ", ", postfix = "}")
  }

  public fun copy(
    uuid: String = this.uuid,
    pos_device_uuid: String = this.pos_device_uuid,
    pos_device_name: String = this.pos_device_name,
    unknownFields: ByteString = this.unknownFields
  ): PosLinkDetails = PosLinkDetails(uuid, pos_device_uuid, pos_device_name, unknownFields)

  public companion object {
    // @JvmField exposes the adapter as a static field to Java callers, and the constructor passes
    // this same instance to Message.
    @JvmField
    public val ADAPTER: ProtoAdapter<PosLinkDetails> = object : ProtoAdapter<PosLinkDetails>(
      FieldEncoding.LENGTH_DELIMITED, 
      PosLinkDetails::class, 
      "type.googleapis.com/com.melvavik.cloud.payments.client.api.v1.PosLinkDetails", 
      PROTO_3, 
      null, 
      "com/melvavik/cloud/payments/client/api/v1/terminal.proto"
    ) {
      public override fun encodedSize(value: PosLinkDetails): Int {
        var size = value.unknownFields.size
        // Sizes are added only for non-empty strings to match encode; a pos_device_name of "Till"
        // under tag 3 adds one key byte, one length byte and four data bytes, 6 in total.
        if (value.uuid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.uuid)
        if (value.pos_device_uuid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2,
            value.pos_device_uuid)
        if (value.pos_device_name != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3,
            value.pos_device_name)
        return size
      }

      public override fun encode(writer: ProtoWriter, value: PosLinkDetails) {
        if (value.uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.uuid)
        if (value.pos_device_uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 2,
            value.pos_device_uuid)
        if (value.pos_device_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 3,
            value.pos_device_name)
        // Unknown bytes go after the known tags, which are written in ascending order 1, 2, 3.
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, value: PosLinkDetails) {
        // The reverse writer builds output back to front, so writing unknown bytes first and tags
        // 3, 2, 1 afterwards yields the same layout as the forward encode.
        writer.writeBytes(value.unknownFields)
        if (value.pos_device_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 3,
            value.pos_device_name)
        if (value.pos_device_uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 2,
            value.pos_device_uuid)
        if (value.uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.uuid)
      }

      public override fun decode(reader: ProtoReader): PosLinkDetails {
        var uuid: String = ""
        var pos_device_uuid: String = ""
        var pos_device_name: String = ""
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If the same tag occurs more than once, each decode replaces the earlier value, so
            // the last one wins.
            1 -> uuid = ProtoAdapter.STRING.decode(reader)
            2 -> pos_device_uuid = ProtoAdapter.STRING.decode(reader)
            3 -> pos_device_name = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PosLinkDetails(
          uuid = uuid,
          pos_device_uuid = pos_device_uuid,
          pos_device_name = pos_device_name,
          unknownFields = unknownFields
        )
      }

      // With no nested messages to redact, only the unknown fields are cleared and all three
      // strings are kept as they are.
      public override fun redact(value: PosLinkDetails): PosLinkDetails = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    // The serialization version is pinned at 0.
    private const val serialVersionUID: Long = 0L
  }
}
