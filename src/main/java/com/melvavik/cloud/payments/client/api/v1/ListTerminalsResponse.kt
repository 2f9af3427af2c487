/*
 * Holds a proto3 message with one repeated field, a list of Terminal messages under tag 1, and the
 * Wire ProtoAdapter that sizes, writes, reads and redacts it. Decoding keeps the raw bytes of any
 * tag it does not recognise in unknownFields, and both encoders write them back out, so a
 * read-then-write round trip keeps them. Instances are not changed after construction: copy makes
 * a new one, and hashCode is computed once and then kept.
 */
package com.melvavik.cloud.payments.client.api.v1

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import com.squareup.wire.`internal`.immutableCopyOf
import com.squareup.wire.`internal`.redactElements
import kotlin.DeprecationLevel
import kotlin.collections.emptyList
import okio.ByteString

public class ListTerminalsResponse(
  terminals: List<Terminal> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ListTerminalsResponse, Nothing>(ADAPTER, unknownFields) {
  @field:WireField(
    tag = 1,
    adapter = "com.melvavik.cloud.payments.client.api.v1.Terminal#ADAPTER",
    label = WireField.Label.REPEATED,
    schemaIndex = 0,
  )
  public val terminals: List<Terminal> = immutableCopyOf("terminals", terminals)

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Always throws AssertionError; build instances with the constructor or with copy.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  /**
   * Unknown fields take part, so two responses with equal terminal lists but different
   * unrecognised bytes are not equal.
   */
  override public fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ListTerminalsResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (terminals != other.terminals) return false
    return true
  }

  /**
   * The value is cached in the inherited hashCode field, where 0 means not computed yet, so a sum
   * that happens to come out as 0 is recomputed on every call.
   */
  override public fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + terminals.hashCode()
      hashCode = result
    }
    return result
  }

  override public fun toString(): String {
    val result = mutableListOf<String>()
    // An empty list is left out, which gives just "ListTerminalsResponse{}".
    if (terminals.isNotEmpty()) result += """terminals=$terminals"""
    return result.joinToString(prefix = "ListTerminalsResponse{", separator = ", ", postfix =
        "}")
  }

  public fun copy(terminals: List<Terminal> = this.terminals, unknownFields:
      ByteString = this.unknownFields): ListTerminalsResponse =
      ListTerminalsResponse(terminals, unknownFields)

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<ListTerminalsResponse> = object :
        ProtoAdapter<ListTerminalsResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      ListTerminalsResponse::class, 
      "type.googleapis.com/com.melvavik.cloud.payments.client.api.v1.ListTerminalsResponse", 
      Syntax.PROTO_3, 
      null, 
      "com/melvavik/cloud/payments/client/api/v1/terminalss.proto"
    ) {
      override fun encodedSize(`value`: ListTerminalsResponse): Int {
        var size = value.unknownFields.size
        // Each terminal costs its tag, its length prefix and its body; an empty list adds nothing.
        size += Terminal.ADAPTER.asRepeated().encodedSizeWithTag(1, value.terminals)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: ListTerminalsResponse) {
        Terminal.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.terminals)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer builds its output back to front, so writing the unknown fields first
      // places them after the terminals, the same byte order as the forward encoder.
      override fun encode(writer: ReverseProtoWriter, `value`: ListTerminalsResponse) {
        writer.writeBytes(value.unknownFields)
        Terminal.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.terminals)
      }

      override fun decode(reader: ProtoReader): ListTerminalsResponse {
        val terminals = mutableListOf<Terminal>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Each occurrence of tag 1 appends one terminal, keeping the order they arrive in.
            1 -> terminals.add(Terminal.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return ListTerminalsResponse(
          terminals = terminals,
          unknownFields = unknownFields
        )
      }

      // Every terminal is redacted by Terminal.ADAPTER's own rules, and the unknown bytes are
      // dropped.
      override fun redact(`value`: ListTerminalsResponse): ListTerminalsResponse =
          value.copy(
        terminals = value.terminals.redactElements(Terminal.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
