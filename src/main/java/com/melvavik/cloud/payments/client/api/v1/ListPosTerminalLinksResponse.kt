/*
 * Carries a list of PosTerminalLink messages in repeated field 1 and nothing else, apart from any
 * preserved unknown fields. The companion ADAPTER writes each element as its own tag-1 record and
 * reads the elements back in the order they arrive. Construction stores the list through
 * immutableCopyOf, and equality, hashing and redaction all work element by element.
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

public class ListPosTerminalLinksResponse(
  pos_terminal_link: List<PosTerminalLink> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ListPosTerminalLinksResponse, Nothing>(ADAPTER, unknownFields) {
  @field:WireField(
    tag = 1,
    adapter = "com.melvavik.cloud.payments.client.api.v1.PosTerminalLink#ADAPTER",
    label = WireField.Label.REPEATED,
    jsonName = "posTerminalLink",
    schemaIndex = 0,
  )
  /**
   * The constructor argument is used only to build this property.
   */
  public val pos_terminal_link: List<PosTerminalLink> = immutableCopyOf("pos_terminal_link",
      pos_terminal_link)

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  override public fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ListPosTerminalLinksResponse) return false
    // List equality depends on order, so the same links in a different order make the two
    // responses unequal.
    if (unknownFields != other.unknownFields) return false
    if (pos_terminal_link != other.pos_terminal_link) return false
    return true
  }

  override public fun hashCode(): Int {
    // Hashes are cached in the inherited hashCode field. A computed value of 0 is
    // indistinguishable from "not cached" and is recalculated on every call.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + pos_terminal_link.hashCode()
      hashCode = result
    }
    return result
  }

  override public fun toString(): String {
    val result = mutableListOf<String>()
    // An empty list prints as "ListPosTerminalLinksResponse{}".
    if (pos_terminal_link.isNotEmpty()) result += """pos_terminal_link=$pos_terminal_link"""
    return result.joinToString(prefix = "ListPosTerminalLinksResponse{", separator = ", ", postfix =
        "}")
  }

  public fun copy(pos_terminal_link: List<PosTerminalLink> = this.pos_terminal_link, unknownFields:
      ByteString = this.unknownFields): ListPosTerminalLinksResponse =
      ListPosTerminalLinksResponse(pos_terminal_link, unknownFields)

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<ListPosTerminalLinksResponse> = object :
        ProtoAdapter<ListPosTerminalLinksResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      ListPosTerminalLinksResponse::class, 
      "type.googleapis.com/com.melvavik.cloud.payments.client.api.v1.ListPosTerminalLinksResponse", 
      Syntax.PROTO_3, 
      null, 
      "com/melvavik/cloud/payments/client/api/v1/pos_terminal_links.proto"
    ) {
      override fun encodedSize(`value`: ListPosTerminalLinksResponse): Int {
        var size = value.unknownFields.size
        // Each element is sized as a separate length-delimited tag-1 record. An empty list adds
        // zero bytes.
        size += PosTerminalLink.ADAPTER.asRepeated().encodedSizeWithTag(1, value.pos_terminal_link)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: ListPosTerminalLinksResponse) {
        PosTerminalLink.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.pos_terminal_link)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, `value`: ListPosTerminalLinksResponse) {
        // Writes the unknown bytes first because the reverse writer builds output from the end.
        // They therefore land after the list, as they do in the forward encoder.
        writer.writeBytes(value.unknownFields)
        PosTerminalLink.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.pos_terminal_link)
      }

      override fun decode(reader: ProtoReader): ListPosTerminalLinksResponse {
        val pos_terminal_link = mutableListOf<PosTerminalLink>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Each tag-1 occurrence appends exactly one link. The links keep their stream order,
            // and other tags are preserved as unknown fields.
            1 -> pos_terminal_link.add(PosTerminalLink.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return ListPosTerminalLinksResponse(
          pos_terminal_link = pos_terminal_link,
          unknownFields = unknownFields
        )
      }

      // Redacts each link with its own adapter and drops the unknown fields, so no unrecognised
      // data survives redaction.
      override fun redact(`value`: ListPosTerminalLinksResponse): ListPosTerminalLinksResponse =
          value.copy(
        pos_terminal_link = value.pos_terminal_link.redactElements(PosTerminalLink.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }

    // A fixed value of zero ties serialized instances to this class layout, whatever fields it
    // has.
    private const val serialVersionUID: Long = 0L
  }
}
