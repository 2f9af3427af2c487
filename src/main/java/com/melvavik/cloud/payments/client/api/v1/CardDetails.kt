/*
 * Defines an immutable protobuf message that holds a payment card's scheme, masked number, expiry
 * year and month, entry mode and cardholder verification method, with two nested enums and the
 * ProtoAdapter objects that convert each type to and from the wire format. Every field uses proto3
 * identity rules: an empty string, a zero or the enum's zero constant counts as absent, so it is
 * skipped when writing and restored as the default when reading. Reading goes through
 * ADAPTER.decode, which builds a new instance. Writing goes through encode or encodedSize, and
 * those must agree byte for byte. Bytes under tags the reader does not know, and enum numbers it
 * cannot map, are kept in unknownFields so a decode followed by an encode writes them back out.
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
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import okio.ByteString

/**
 * Each property is read-only, so a changed value needs copy. The tag numbers in the annotations
 * must match the numbers used in ADAPTER's encode and decode branches.
 */
public class CardDetails(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 0,
    )
    public val scheme: String = "",
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        jsonName = "maskedPan",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 1,
    )
    public val masked_pan: String = "",
    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#INT32",
        jsonName = "expiryYear",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 2,
    )
    public val expiry_year: Int = 0,
    @field:WireField(
        tag = 4,
        adapter = "com.squareup.wire.ProtoAdapter#INT32",
        jsonName = "expiryMonth",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 3,
    )
    public val expiry_month: Int = 0,
    @field:WireField(
        tag = 5,
        adapter = "com.melvavik.cloud.payments.client.api.v1.CardDetails${'$'}PanEntryMode#ADAPTER",
        jsonName = "panEntryMode",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 4,
    )
    public val pan_entry_mode: CardDetails.PanEntryMode = CardDetails.PanEntryMode.UNKNOWN,
    @field:WireField(
        tag = 6,
        adapter = "com.melvavik.cloud.payments.client.api.v1.CardDetails${'$'}CardholderVerificationMethod#ADAPTER",
        jsonName = "cardholderVerificationMethod",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 5,
    )
    public val cardholder_verification_method: CardDetails.CardholderVerificationMethod =
        CardDetails.CardholderVerificationMethod.FAILED,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<CardDetails, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    // Always throws instead of returning a builder, and is hidden from Kotlin callers. Instances
    // are built with the constructor or copy.
    public override fun newBuilder(): Nothing = throw
            AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    // Two messages are equal only if every field and the raw unknownFields bytes match. So two
    // decodes that kept different unrecognised data are unequal even when all six known fields
    // agree.
    public override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is CardDetails) return false
        // Comparing unknownFields first lets messages that carry different extra bytes be rejected
        // before the field-by-field checks.
        if (unknownFields != other.unknownFields) return false
        if (scheme != other.scheme) return false
        if (masked_pan != other.masked_pan) return false
        if (expiry_year != other.expiry_year) return false
        if (expiry_month != other.expiry_month) return false
        if (pan_entry_mode != other.pan_entry_mode) return false
        if (cardholder_verification_method != other.cardholder_verification_method) return false
        return true
    }

    // The result is cached in the hashCode property inherited from Message, where 0 means not yet
    // computed. If a message really hashes to 0, it is recomputed on every call.
    public override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // Each step multiplies by 37 and then adds the next field's hash, in declaration
            // order. Reordering these steps changes hash values but not equality.
            result = result * 37 + scheme.hashCode()
            result = result * 37 + masked_pan.hashCode()
            result = result * 37 + expiry_year.hashCode()
            result = result * 37 + expiry_month.hashCode()
            result = result * 37 + pan_entry_mode.hashCode()
            result = result * 37 + cardholder_verification_method.hashCode()
            hashCode = result
        }
        return result
    }

    // Builds a text like "CardDetails{scheme=..., masked_pan=..., expiry_year=0, ...}". The two
    // string fields go through Wire's sanitize, while numbers and enums are printed as they are.
    // masked_pan is printed as stored.
    public override fun toString(): String {
        val result = mutableListOf<String>()
        result += "scheme=${sanitize(scheme)}"
        result += "masked_pan=${sanitize(masked_pan)}"
        result += "expiry_year=$expiry_year"
        result += "expiry_month=$expiry_month"
        result += "pan_entry_mode=$pan_entry_mode"
        result += "cardholder_verification_method=$cardholder_verification_method"
        return result.joinToString(prefix = "CardDetails{", separator = ", ", postfix = "}")
    }

    // Each parameter defaults to this instance's current value, so copy(expiry_month = 3) changes
    // only the month and carries unknownFields over.
    public fun copy(
        scheme: String = this.scheme,
        masked_pan: String = this.masked_pan,
        expiry_year: Int = this.expiry_year,
        expiry_month: Int = this.expiry_month,
        pan_entry_mode: CardDetails.PanEntryMode = this.pan_entry_mode,
        cardholder_verification_method: CardDetails.CardholderVerificationMethod =
            this.cardholder_verification_method,
        unknownFields: ByteString = this.unknownFields,
    ): CardDetails = CardDetails(scheme, masked_pan, expiry_year, expiry_month, pan_entry_mode,
            cardholder_verification_method, unknownFields)

    // Maps each entry mode to its number on the wire. The numbers are not contiguous: 6 and 8
    // through 89 have no constant.
    public enum class PanEntryMode(
        override val `value`: Int,
    ) : WireEnum {
        // UNKNOWN holds the value 0, so it is the proto3 default. A field holding it is never
        // written.
        UNKNOWN(0),
        MANUAL(1),
        MAGNETIC_STRIPE(2),
        BAR_CODE(3),
        OCR(4),
        CHIP_WITH_CVV(5),
        CONTACTLESS_ICC(7),
        MAG_STRIPE_WITH_CVV(90),
        CONTACTLESS_MAG_STRIPE(91),
        CHIP_WITHOUT_CVV(95),
        ;

        public companion object {
            /**
             * EnumAdapter is given UNKNOWN as the identity value. Any number it cannot map makes
             * decode throw EnumConstantNotFoundException, which CardDetails.ADAPTER.decode
             * catches.
             */
            @JvmField
            public val ADAPTER: ProtoAdapter<PanEntryMode> = object : EnumAdapter<PanEntryMode>(
                PanEntryMode::class,
                Syntax.PROTO_3,
                UNKNOWN
            ) {
                override fun fromValue(`value`: Int): PanEntryMode? =
                    PanEntryMode.fromValue(value)
            }

            /**
             * Returns null for unlisted numbers. For example, fromValue(6) returns null, while
             * fromValue(7) returns CONTACTLESS_ICC.
             */
            @JvmStatic
            public fun fromValue(`value`: Int): PanEntryMode? = when (value) {
                0 -> UNKNOWN
                1 -> MANUAL
                2 -> MAGNETIC_STRIPE
                3 -> BAR_CODE
                4 -> OCR
                5 -> CHIP_WITH_CVV
                7 -> CONTACTLESS_ICC
                90 -> MAG_STRIPE_WITH_CVV
                91 -> CONTACTLESS_MAG_STRIPE
                95 -> CHIP_WITHOUT_CVV
                else -> null
            }
        }
    }

    // Verification methods keyed by their wire number. FAILED sits at 0, so it is both the default
    // and the value that is omitted on encode.
    public enum class CardholderVerificationMethod(
        override val `value`: Int,
    ) : WireEnum {
        /**
         * A message that never set this field decodes as FAILED, so an absent value and an
         * explicit FAILED cannot be told apart after a round trip.
         */
        FAILED(0),
        OFFLINE_PLAIN_TEXT_PIN(1),
        ONLINE_PIN(2),
        OFFLINE_PLAIN_TEXT_PIN_AND_SIGNATURE(3),
        OFFLINE_ENCIPHERED_PIN(4),
        OFFLINE_ENCIPHERED_PIN_AND_SIGNATURE(5),
        PAPER_BASED_SIGNATURE_ONLY(30),
        APPROVE_CVM_PROCESSING(31),
        NO_CVM_PERFORMED(63),
        ;

        public companion object {
            /**
             * Same pattern as PanEntryMode.ADAPTER, with FAILED as the identity value.
             */
            @JvmField
            public val ADAPTER: ProtoAdapter<CardholderVerificationMethod> = object :
                    EnumAdapter<CardholderVerificationMethod>(
                CardholderVerificationMethod::class,
                Syntax.PROTO_3,
                FAILED
            ) {
                override fun fromValue(`value`: Int): CardholderVerificationMethod? =
                    CardholderVerificationMethod.fromValue(value)
            }

            /**
             * Returns null for any number outside the nine listed. For example, 6, 32 and 62 all
             * give null.
             */
            @JvmStatic
            public fun fromValue(`value`: Int): CardholderVerificationMethod? = when (value) {
                0 -> FAILED
                1 -> OFFLINE_PLAIN_TEXT_PIN
                2 -> ONLINE_PIN
                3 -> OFFLINE_PLAIN_TEXT_PIN_AND_SIGNATURE
                4 -> OFFLINE_ENCIPHERED_PIN
                5 -> OFFLINE_ENCIPHERED_PIN_AND_SIGNATURE
                30 -> PAPER_BASED_SIGNATURE_ONLY
                31 -> APPROVE_CVM_PROCESSING
                63 -> NO_CVM_PERFORMED
                else -> null
            }
        }
    }

    public companion object {
        /**
         * The adapter object all reads and writes of CardDetails go through. Fields are encoded as
         * length-delimited when nested, and the type URL names the message for use in Any.
         */
        @JvmField
        public val ADAPTER: ProtoAdapter<CardDetails> = object : ProtoAdapter<CardDetails>(
            FieldEncoding.LENGTH_DELIMITED,
            CardDetails::class,
            "type.googleapis.com/com.melvavik.cloud.payments.client.api.v1.CardDetails",
            Syntax.PROTO_3,
            null,
            "com/melvavik/cloud/payments/client/api/v1/common.proto"
        ) {
            // Sums unknownFields plus the tagged size of each field that differs from its default.
            // The set of fields counted must match exactly the fields encode writes, or length
            // prefixes written by callers will be wrong.
            public override fun encodedSize(`value`: CardDetails): Int {
                var size = value.unknownFields.size
                if (value.scheme != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1,
                        value.scheme)
                if (value.masked_pan != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2,
                        value.masked_pan)
                if (value.expiry_year != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(3,
                        value.expiry_year)
                if (value.expiry_month != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(4,
                        value.expiry_month)
                // Enum fields are compared against their zero constant rather than 0, keeping the
                // same skip rule as the scalar fields.
                if (value.pan_entry_mode != CardDetails.PanEntryMode.UNKNOWN) size +=
                        CardDetails.PanEntryMode.ADAPTER.encodedSizeWithTag(5, value.pan_entry_mode)
                if (value.cardholder_verification_method !=
                    CardDetails.CardholderVerificationMethod.FAILED) size +=
                        CardDetails.CardholderVerificationMethod.ADAPTER.encodedSizeWithTag(6,
                        value.cardholder_verification_method)
                return size
            }

            // Writes fields in ascending tag order, skipping defaults, and appends unknownFields
            // last.
            public override fun encode(writer: ProtoWriter, `value`: CardDetails) {
                if (value.scheme != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.scheme)
                if (value.masked_pan != "") ProtoAdapter.STRING.encodeWithTag(writer, 2,
                        value.masked_pan)
                if (value.expiry_year != 0) ProtoAdapter.INT32.encodeWithTag(writer, 3,
                        value.expiry_year)
                if (value.expiry_month != 0) ProtoAdapter.INT32.encodeWithTag(writer, 4,
                        value.expiry_month)
                if (value.pan_entry_mode != CardDetails.PanEntryMode.UNKNOWN)
                    CardDetails.PanEntryMode.ADAPTER.encodeWithTag(writer, 5, value.pan_entry_mode)
                if (value.cardholder_verification_method !=
                    CardDetails.CardholderVerificationMethod.FAILED)
                    CardDetails.CardholderVerificationMethod.ADAPTER.encodeWithTag(writer, 6,
                        value.cardholder_verification_method)
                // Unknown bytes are copied verbatim after the known fields, so tags kept from an
                // earlier decode are re-emitted unchanged.
                writer.writeBytes(value.unknownFields)
            }

            // A reverse writer fills its buffer from the end toward the front, so steps run in the
            // opposite order to the forward encode. The final bytes still read tags 1 to 6 and
            // then unknownFields.
            public override fun encode(writer: ReverseProtoWriter, `value`: CardDetails) {
                // Written first here because it must end up last in the output.
                writer.writeBytes(value.unknownFields)
                if (value.cardholder_verification_method !=
                    CardDetails.CardholderVerificationMethod.FAILED)
                    CardDetails.CardholderVerificationMethod.ADAPTER.encodeWithTag(writer, 6,
                        value.cardholder_verification_method)
                if (value.pan_entry_mode != CardDetails.PanEntryMode.UNKNOWN)
                    CardDetails.PanEntryMode.ADAPTER.encodeWithTag(writer, 5, value.pan_entry_mode)
                if (value.expiry_month != 0) ProtoAdapter.INT32.encodeWithTag(writer, 4,
                        value.expiry_month)
                if (value.expiry_year != 0) ProtoAdapter.INT32.encodeWithTag(writer, 3,
                        value.expiry_year)
                if (value.masked_pan != "") ProtoAdapter.STRING.encodeWithTag(writer, 2,
                        value.masked_pan)
                if (value.scheme != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.scheme)
            }

            // Starts every field at its default and overwrites it for each tag read. A tag missing
            // from the input keeps its default, and a tag that appears twice keeps the last value
            // read.
            public override fun decode(reader: ProtoReader): CardDetails {
                var scheme: String = ""
                var masked_pan: String = ""
                var expiry_year: Int = 0
                var expiry_month: Int = 0
                var pan_entry_mode: CardDetails.PanEntryMode = CardDetails.PanEntryMode.UNKNOWN
                var cardholder_verification_method: CardDetails.CardholderVerificationMethod =
                    CardDetails.CardholderVerificationMethod.FAILED
                // forEachTag loops over the remaining tags and returns the bytes gathered by
                // readUnknownField and addUnknownField as unknownFields.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> scheme = ProtoAdapter.STRING.decode(reader)
                        2 -> masked_pan = ProtoAdapter.STRING.decode(reader)
                        3 -> expiry_year = ProtoAdapter.INT32.decode(reader)
                        4 -> expiry_month = ProtoAdapter.INT32.decode(reader)
                        // For example, the wire value 6 under tag 5 has no PanEntryMode. The
                        // adapter throws, pan_entry_mode stays UNKNOWN, and the raw 6 is stored as
                        // an unknown varint under tag 5.
                        5 -> try {
                            pan_entry_mode = CardDetails.PanEntryMode.ADAPTER.decode(reader)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                            // Re-adding the number as a varint keeps the original value so a later
                            // encode writes it back. Without this, the unmapped value would be
                            // dropped.
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        6 -> try {
                            cardholder_verification_method =
                                CardDetails.CardholderVerificationMethod.ADAPTER.decode(reader)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Named arguments tie each local to its property regardless of parameter order.
                return CardDetails(
                    scheme = scheme,
                    masked_pan = masked_pan,
                    expiry_year = expiry_year,
                    expiry_month = expiry_month,
                    pan_entry_mode = pan_entry_mode,
                    cardholder_verification_method = cardholder_verification_method,
                    unknownFields = unknownFields
                )
            }

            // Returns a copy with only unknownFields cleared. All six card fields, masked_pan
            // included, are kept as they are.
            public override fun redact(`value`: CardDetails): CardDetails =
                value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        /**
         * Fixed value used by Java serialization of this message class.
         */
        private const val serialVersionUID: Long = 0L
    }
}
