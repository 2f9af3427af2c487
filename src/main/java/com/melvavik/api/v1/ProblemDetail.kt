/*
 * Defines an immutable protobuf message for an HTTP problem report (a type, title, status, and
 * optional detail and instance) together with its binary codec in the companion ADAPTER. Values
 * come from the constructor or copy, and ADAPTER sizes, encodes, decodes and redacts them.
 * Unrecognized fields are kept as raw bytes in unknownFields, so they survive a decode and
 * re-encode round trip. The non-null fields use proto3 defaults ("" and 0), which are left off the
 * wire. The nullable detail and instance are handed to the adapter even when null. equals and
 * hashCode cover every field plus unknownFields.
 */
package com.melvavik.api.v1

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import com.squareup.wire.`internal`.sanitize
import kotlin.DeprecationLevel
import okio.ByteString

/**
 * The constructor defaults match the decoder's starting values, so an empty byte stream decodes to
 * a value equal to ProblemDetail().
 */
public class ProblemDetail(
  /**
   * URI reference identifying the problem type
   */
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0,
  )
  public val type: String = "",
  /**
   * Short, human-readable summary of the problem type
   */
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 1,
  )
  public val title: String = "",
  /**
   * HTTP status code
   */
  @field:WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#INT32",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 2,
  )
  public val status: Int = 0,
  @field:WireField(
    tag = 4,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    schemaIndex = 3,
  )
  public val detail: String? = null,
  @field:WireField(
    tag = 5,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    schemaIndex = 4,
  )
  public val instance: String? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ProblemDetail, Nothing>(ADAPTER, unknownFields) {
  /**
   * Hidden from Kotlin callers; reaching it from Java always throws, so copy is the only way to
   * derive a changed value.
   */
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; " +
      "see https://square.github.io/wire/wire_compiler/#kotlin")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ProblemDetail) return false
    // Unknown bytes take part in equality, so two messages with identical known fields but
    // different unrecognized data are not equal.
    if (unknownFields != other.unknownFields) return false
    if (type != other.type) return false
    if (title != other.title) return false
    if (status != other.status) return false
    if (detail != other.detail) return false
    if (instance != other.instance) return false
    return true
  }

  override fun hashCode(): Int {
    // hashCode is the cached field inherited from Message, and 0 means not yet computed; a message
    // whose real hash is 0 is recomputed on every call.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + type.hashCode()
      result = result * 37 + title.hashCode()
      result = result * 37 + status.hashCode()
      // A null detail or instance adds 0 before the next multiply, so null and absent hash alike.
      result = result * 37 + (detail?.hashCode() ?: 0)
      result = result * 37 + (instance?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """type=${sanitize(type)}"""
    result += """title=${sanitize(title)}"""
    result += """status=$status"""
    // Null optional fields are left out of the text entirely, strings pass through sanitize, and
    // unknownFields never appear.
    if (detail != null) result += """detail=${sanitize(detail)}"""
    if (instance != null) result += """instance=${sanitize(instance)}"""
    return result.joinToString(prefix = "ProblemDetail{", separator = ", ", postfix = "}")
  }

  /**
   * unknownFields is carried over unless overridden, so a copied message still re-encodes any
   * unrecognized data it held.
   */
  public fun copy(
    type: String = this.type,
    title: String = this.title,
    status: Int = this.status,
    detail: String? = this.detail,
    instance: String? = this.instance,
    unknownFields: ByteString = this.unknownFields,
  ): ProblemDetail = ProblemDetail(type, title, status, detail, instance, unknownFields)

  public companion object {
    // The adapter is length-delimited and proto3, which is why defaults are skipped rather than
    // written.
    public val ADAPTER: ProtoAdapter<ProblemDetail> = object : ProtoAdapter<ProblemDetail>(
      FieldEncoding.LENGTH_DELIMITED, 
      ProblemDetail::class, 
      "type.googleapis.com/yoco.api.v1.ProblemDetail", 
      Syntax.PROTO_3, 
      null, 
      "yoco/api/v1/problem_detail.proto"
    ) {
      override fun encodedSize(`value`: ProblemDetail): Int {
        var size = value.unknownFields.size
        // The size checks mirror encode exactly. For example, status 404 with every other field
        // empty costs 3 bytes: 1 tag byte plus 2 varint bytes, since 404 exceeds 127.
        if (value.type != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.type)
        if (value.title != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.title)
        if (value.status != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(3, value.status)
        // No emptiness check here; a null detail contributes 0 bytes, while an empty but non-null
        // string is still counted.
        size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.detail)
        size += ProtoAdapter.STRING.encodedSizeWithTag(5, value.instance)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: ProblemDetail) {
        if (value.type != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.type)
        if (value.title != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.title)
        if (value.status != 0) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.status)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.detail)
        ProtoAdapter.STRING.encodeWithTag(writer, 5, value.instance)
        // Unknown bytes go after all known fields.
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end. The steps therefore run backwards to
      // produce the same layout as the forward encode, with unknown bytes last.
      override fun encode(writer: ReverseProtoWriter, `value`: ProblemDetail) {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.STRING.encodeWithTag(writer, 5, value.instance)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.detail)
        if (value.status != 0) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.status)
        if (value.title != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.title)
        if (value.type != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.type)
      }

      override fun decode(reader: ProtoReader): ProblemDetail {
        // Locals start at the defaults, so any tag missing from the input decodes to "", 0 or
        // null.
        var type: String = ""
        var title: String = ""
        var status: Int = 0
        var detail: String? = null
        var instance: String? = null
        // forEachTag returns the bytes gathered by readUnknownField. A repeated known tag simply
        // overwrites its local, so the last occurrence wins.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> type = ProtoAdapter.STRING.decode(reader)
            2 -> title = ProtoAdapter.STRING.decode(reader)
            3 -> status = ProtoAdapter.INT32.decode(reader)
            4 -> detail = ProtoAdapter.STRING.decode(reader)
            5 -> instance = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ProblemDetail(
          type = type,
          title = title,
          status = status,
          detail = detail,
          instance = instance,
          unknownFields = unknownFields
        )
      }

      // Redaction drops only the unknown bytes; every known field, including detail and instance,
      // is kept as is.
      override fun redact(`value`: ProblemDetail): ProblemDetail = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
