/*
 * Holds a currency code and a whole-number amount as an immutable proto3 message, and turns it
 * into bytes and back through the companion ADAPTER. Fields equal to their defaults (empty string,
 * zero) are not written on encode and come back as those defaults on decode, so a missing field
 * reads the same as a default one. Fields with tags the decoder does not recognise are kept as raw
 * bytes in unknownFields. Those bytes are written back on encode and take part in equals, hashCode
 * and copy. encodedSize has to agree with what the two encode methods write.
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
 * Monetary amount type.
 *
 * @param currency_code code for a currency.
 * @param units monetary amount value.
 */
class Amount(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "currencyCode",
        schemaIndex = 0,
    )
    val currency_code: String = "",
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#INT64",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 1,
    )
    val units: Long = 0L,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<Amount, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * Always throws, and the HIDDEN deprecation keeps Kotlin code from calling it, so new
     * instances come from the constructor or from copy.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * unknownFields is compared too, so two amounts with the same currency_code and units but
     * different preserved unknown bytes are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is Amount) return false
        if (unknownFields != other.unknownFields) return false
        if (currency_code != other.currency_code) return false
        if (units != other.units) return false
        return true
    }

    /**
     * The hash is cached in super.hashCode, with 0 meaning not yet computed, so a message whose
     * real hash is 0 is recomputed on every call. This caching relies on the fields being
     * immutable vals.
     */
    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + currency_code.hashCode()
            result = result * 37 + units.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // Only the string goes through sanitize; units is a Long and is printed as is, for example
        // Amount{currency_code=..., units=1500}.
        result += """currency_code=${sanitize(currency_code)}"""
        result += """units=$units"""
        return result.joinToString(
            prefix = "Amount{",
            separator = ", ",
            postfix = "}",
        )
    }

    /**
     * unknownFields is carried over unless it is passed explicitly, so changing units on a decoded
     * amount keeps the unrecognised bytes.
     */
    fun copy(
        currency_code: String = this.currency_code,
        units: Long = this.units,
        unknownFields: ByteString = this.unknownFields,
    ): Amount = Amount(currency_code, units, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<Amount> = object : ProtoAdapter<Amount>(
            FieldEncoding.LENGTH_DELIMITED,
            Amount::class,
            "type.googleapis.com/com.melvavik.cloud.payments.client.api.v1.Amount",
            Syntax.PROTO_3,
            null,
            "com/melvavik/cloud/payments/client/api/v1/common.proto"
        ) {
            override fun encodedSize(`value`: Amount): Int {
                var size = value.unknownFields.size
                // Each field is counted only under the same condition encode uses to write it, so
                // the size matches the bytes written exactly.
                if (value.currency_code != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.currency_code)
                if (value.units != 0L) size += ProtoAdapter.INT64.encodedSizeWithTag(2, value.units)
                return size
            }

            override fun encode(writer: ProtoWriter, `value`: Amount) {
                if (value.currency_code != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.currency_code)
                if (value.units != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.units)
                writer.writeBytes(value.unknownFields)
            }

            // The reverse writer fills its buffer from the end toward the front. Writing
            // unknownFields first, then tag 2, then tag 1 gives the same layout as the forward
            // encoder: tag 1, tag 2, unknown bytes.
            override fun encode(writer: ReverseProtoWriter, `value`: Amount) {
                writer.writeBytes(value.unknownFields)
                if (value.units != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.units)
                if (value.currency_code != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.currency_code)
            }

            override fun decode(reader: ProtoReader): Amount {
                var currency_code: String = ""
                var units: Long = 0L
                // forEachTag reads until the end of this message and returns the bytes that
                // readUnknownField collected. If a tag appears twice, the later value overwrites
                // the earlier one.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> currency_code = ProtoAdapter.STRING.decode(reader)
                        2 -> units = ProtoAdapter.INT64.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return Amount(
                    currency_code = currency_code,
                    units = units,
                    unknownFields = unknownFields
                )
            }

            // Only the preserved unknown bytes are removed; currency_code and units stay visible
            // in the redacted copy.
            override fun redact(`value`: Amount): Amount = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        private const val serialVersionUID: Long = 0L
    }
}
