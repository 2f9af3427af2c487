/*
 * Describes a business by a uuid string and a display name, as an immutable proto3 message encoded
 * and decoded by the companion ADAPTER. Both fields are strings that are left out of the encoding
 * when empty and default to empty on decode. Fields with unrecognised tags survive a decode and
 * re-encode round trip in unknownFields, and they count in equality and hashing. The forward
 * encoder and the reverse encoder must produce the same bytes, and encodedSize must equal their
 * length.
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
 * @param uuid businesses UUID.
 * @param display_name business display name.
 */
class Business(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 0,
    )
    val uuid: String = "",
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "displayName",
        schemaIndex = 1,
    )
    val display_name: String = "",
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<Business, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * Calling this throws an AssertionError, and Kotlin callers cannot see it, so build a Business
     * with the constructor or with copy.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is Business) return false
        // Raw unknown bytes are compared first, so a business decoded from input with extra fields
        // differs from one built with the same uuid and display_name.
        if (unknownFields != other.unknownFields) return false
        if (uuid != other.uuid) return false
        if (display_name != other.display_name) return false
        return true
    }

    /**
     * The hash is computed lazily and stored in super.hashCode, where zero means uncomputed. Each
     * step multiplies the running value by 37 before adding the next field's hash.
     */
    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + uuid.hashCode()
            result = result * 37 + display_name.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // Both strings pass through sanitize before they are joined into Business{uuid=...,
        // display_name=...}.
        result += """uuid=${sanitize(uuid)}"""
        result += """display_name=${sanitize(display_name)}"""
        return result.joinToString(
            prefix = "Business{",
            separator = ", ",
            postfix = "}",
        )
    }

    /**
     * Any argument that is left out keeps the current value, including unknownFields.
     */
    fun copy(
        uuid: String = this.uuid,
        display_name: String = this.display_name,
        unknownFields: ByteString = this.unknownFields,
    ): Business = Business(uuid, display_name, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<Business> = object : ProtoAdapter<Business>(
            FieldEncoding.LENGTH_DELIMITED,
            Business::class,
            "type.googleapis.com/com.melvavik.cloud.payments.client.api.v1.Business",
            Syntax.PROTO_3,
            null,
            "com/melvavik/cloud/payments/client/api/v1/business.proto"
        ) {
            override fun encodedSize(`value`: Business): Int {
                var size = value.unknownFields.size
                // An empty uuid or display_name adds nothing, which matches encode skipping it. A
                // business with both fields empty and no unknown bytes has size 0.
                if (value.uuid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.uuid)
                if (value.display_name != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.display_name)
                return size
            }

            override fun encode(writer: ProtoWriter, `value`: Business) {
                if (value.uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.uuid)
                if (value.display_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.display_name)
                writer.writeBytes(value.unknownFields)
            }

            // The fields are written in reverse order because this writer prepends. The finished
            // bytes still read tag 1, tag 2, then the unknown fields.
            override fun encode(writer: ReverseProtoWriter, `value`: Business) {
                writer.writeBytes(value.unknownFields)
                if (value.display_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.display_name)
                if (value.uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.uuid)
            }

            override fun decode(reader: ProtoReader): Business {
                var uuid: String = ""
                var display_name: String = ""
                // Tags other than 1 and 2 are read off by readUnknownField and returned here, so
                // they end up on the new Business.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> uuid = ProtoAdapter.STRING.decode(reader)
                        2 -> display_name = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return Business(
                    uuid = uuid,
                    display_name = display_name,
                    unknownFields = unknownFields
                )
            }

            // Redaction clears only unknownFields and leaves uuid and display_name unchanged.
            override fun redact(`value`: Business): Business = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
