/*
 * Holds a proto3 message with a single string field, display_name under tag 1 with JSON name
 * displayName, and the Wire ProtoAdapter that sizes, writes, reads and redacts it. The empty
 * string is the default and is never put on the wire, so an empty name and an absent one read back
 * the same. Unrecognised tags are kept in unknownFields and are written back by both encoders.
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
 * Registers a POS device under the given display name.
 */
public class RegisterPosDeviceRequest(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "displayName",
    schemaIndex = 0
  )
  public val display_name: String = "",
  unknownFields: ByteString = ByteString.EMPTY
) : Message<RegisterPosDeviceRequest, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN
  )
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  /**
   * Unknown bytes count toward equality, so the same name with different unrecognised fields is
   * not equal.
   */
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is RegisterPosDeviceRequest) return false
    if (unknownFields != other.unknownFields) return false
    if (display_name != other.display_name) return false
    return true
  }

  /**
   * The hash is cached after the first call in the inherited hashCode field; a result of 0 is
   * recomputed every time.
   */
  public override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + display_name.hashCode()
      hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // Unlike the doubles in Location, the name is run through sanitize before it is joined into
    // the summary.
    result += """display_name=${sanitize(display_name)}"""
    return result.joinToString(prefix = "RegisterPosDeviceRequest{", separator = ", ", postfix = "}")
  }

  public fun copy(
    display_name: String = this.display_name,
    unknownFields: ByteString = this.unknownFields
  ): RegisterPosDeviceRequest = RegisterPosDeviceRequest(display_name, unknownFields)

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<RegisterPosDeviceRequest> = object :
        ProtoAdapter<RegisterPosDeviceRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      RegisterPosDeviceRequest::class, 
      "type.googleapis.com/com.melvavik.cloud.payments.client.api.v1.RegisterPosDeviceRequest", 
      PROTO_3, 
      null, 
      "com/melvavik/cloud/payments/client/api/v1/pos_device.proto"
    ) {
      public override fun encodedSize(value: RegisterPosDeviceRequest): Int {
        var size = value.unknownFields.size
        // An empty name adds nothing. Otherwise the cost is one tag byte, a varint length and the
        // UTF-8 bytes, e.g. "Till 1" gives 1 + 1 + 6 = 8.
        if (value.display_name != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1,
            value.display_name)
        return size
      }

      public override fun encode(writer: ProtoWriter, value: RegisterPosDeviceRequest) {
        if (value.display_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.display_name)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, value: RegisterPosDeviceRequest) {
        // Because the writer works in reverse, writing the unknown bytes first means they end up
        // after the name in the output.
        writer.writeBytes(value.unknownFields)
        if (value.display_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.display_name)
      }

      public override fun decode(reader: ProtoReader): RegisterPosDeviceRequest {
        // The name starts at the default, so input without tag 1 yields an empty name; if tag 1
        // repeats, the last value is kept.
        var display_name: String = ""
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> display_name = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return RegisterPosDeviceRequest(
          display_name = display_name,
          unknownFields = unknownFields
        )
      }

      // Keeps the display name and drops only the unknown bytes.
      public override fun redact(value: RegisterPosDeviceRequest): RegisterPosDeviceRequest =
          value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
