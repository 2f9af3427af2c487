/*
 * Holds the AID and name read from a card chip as an immutable proto3 message, and defines the
 * adapter that turns it into protobuf bytes and back. Both fields default to the empty string, and
 * the adapter treats empty as absent: it skips such fields on write, and a read that never meets
 * their tags leaves them empty. Tags the reader does not know are kept as unknownFields bytes,
 * written back on encode and counted in size, equality and hash. Redact drops those bytes.
 * Builders are not offered, so changed values come from copy.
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
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * Information received from the EMV card chip for identifying the application used for payment.
 */
public class EmvApplicationInfo(
  /**
   * Card application identifier (AID) as a hex string, read from the card chip.
   * It includes the RID.
   */
  @WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "applicationIdentifier",
    schemaIndex = 0,
  )
  public val application_identifier: String = "",

  /**
   * Plaintext name of the payment application.
   */
  @WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "applicationName",
    schemaIndex = 1,
  )
  public val application_name: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<EmvApplicationInfo, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Hidden from Kotlin callers and always throws, so new values must come from the constructor or
   * copy.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is EmvApplicationInfo) return false
    // Unknown bytes take part in equality, so two values with the same AID and name but different
    // kept unknown bytes are not equal.
    if (unknownFields != other.unknownFields) return false
    if (application_identifier != other.application_identifier) return false
    if (application_name != other.application_name) return false
    return true
  }

  public override fun hashCode(): Int {
    // The cached hashCode uses 0 to mean not yet computed, so a value whose hash really comes out
    // as 0 is recomputed on every call.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // Fields are folded in a fixed order with multiplier 37: with unknown-bytes hash u, the
      // result is (u*37 + aidHash)*37 + nameHash.
      result = result * 37 + application_identifier.hashCode()
      result = result * 37 + application_name.hashCode()
      hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """application_identifier=${sanitize(application_identifier)}"""
    result += """application_name=${sanitize(application_name)}"""
    // With AID "A1" and name "X" this gives EmvApplicationInfo{application_identifier=A1,
    // application_name=X}.
    return result.joinToString(prefix = "EmvApplicationInfo{", separator = ", ", postfix = "}")
  }

  /**
   * Keeps the current unknownFields unless one is passed in, which redact uses to clear only those
   * bytes.
   */
  public fun copy(
    application_identifier: String = this.application_identifier,
    application_name: String = this.application_name,
    unknownFields: ByteString = this.unknownFields,
  ): EmvApplicationInfo = EmvApplicationInfo(application_identifier, application_name, unknownFields)

  public companion object {
    private const val serialVersionUID: Long = 0L

    // Passed to the Message superclass constructor, so this message's own encoding goes through
    // this object.
    @JvmField
    public val ADAPTER: ProtoAdapter<EmvApplicationInfo> = object : ProtoAdapter<EmvApplicationInfo>(
      FieldEncoding.LENGTH_DELIMITED, 
      EmvApplicationInfo::class, 
      "type.googleapis.com/com.melvavik.cloud.payments.client.api.v1.EmvApplicationInfo", 
      Syntax.PROTO_3, 
      null, 
      "com/melvavik/cloud/payments/client/api/v1/common.proto"
    ) {
      // Must match what encode writes: AID "A1" alone gives 1 tag byte + 1 length byte + 2 bytes =
      // 4, plus any unknown bytes.
      public override fun encodedSize(value: EmvApplicationInfo): Int {
        var size = value.unknownFields.size
        if (value.application_identifier != "") size +=
            ProtoAdapter.STRING.encodedSizeWithTag(1, value.application_identifier)
        if (value.application_name != "") size +=
            ProtoAdapter.STRING.encodedSizeWithTag(2, value.application_name)
        return size
      }

      // Writes the fields in ascending tag order, then the kept unknown bytes after them.
      public override fun encode(writer: ProtoWriter, value: EmvApplicationInfo) {
        if (value.application_identifier != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.application_identifier)
        if (value.application_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 2,
            value.application_name)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills from the end, so the steps run in the opposite order to produce
      // the same layout as the forward encode.
      public override fun encode(writer: ReverseProtoWriter, value: EmvApplicationInfo) {
        writer.writeBytes(value.unknownFields)
        if (value.application_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 2,
            value.application_name)
        if (value.application_identifier != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
            value.application_identifier)
      }

      // Starts from the defaults so missing tags yield empty strings, and a repeated tag
      // overwrites, so the last value read wins.
      public override fun decode(reader: ProtoReader): EmvApplicationInfo {
        var application_identifier: String = ""
        var application_name: String = ""
        // forEachTag returns the bytes of each tag passed to readUnknownField, and these become
        // unknownFields.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> application_identifier = ProtoAdapter.STRING.decode(reader)
            2 -> application_name = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return EmvApplicationInfo(
          application_identifier = application_identifier,
          application_name = application_name,
          unknownFields = unknownFields
        )
      }

      // Both strings are kept because neither WireField sets a redacted flag, so only the unknown
      // bytes are removed.
      public override fun redact(value: EmvApplicationInfo): EmvApplicationInfo = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
