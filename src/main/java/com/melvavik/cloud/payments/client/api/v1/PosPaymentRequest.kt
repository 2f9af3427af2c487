/*
 * Defines an immutable proto3 message for a point-of-sale payment request, with a nested Options
 * message, using the Wire runtime. Each class keeps its fields as public read-only properties and
 * compares, hashes and prints itself field by field. All wire work goes to the ADAPTER in its
 * companion object. Encoding uses encodedSize plus encode for a ProtoWriter or a
 * ReverseProtoWriter. Decoding gathers tags, keeps unrecognized ones as unknownFields and then
 * calls the constructor. The outer adapter passes tag 4 to Options.ADAPTER and tag 10 to a lazily
 * built string-to-string map adapter.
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
import com.squareup.wire.internal.countNonNull
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * The constructor is the only way to build an instance. request_uuid defaults to the empty string
 * rather than null, which fits its identity-omitted encoding, while the other scalar fields stay
 * nullable.
 */
public class PosPaymentRequest(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        jsonName = "requestUuid",
        schemaIndex = 0,
    )
    @JvmField
    public val request_uuid: String = "",
    amount: Amount? = null,
    terminal_uuid: String? = null,
    options: Options? = null,
    pos_terminal_link_uuid: String? = null,
    metadata: Map<String, String> = emptyMap(),
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<PosPaymentRequest, Nothing>(ADAPTER, unknownFields) {
    /**
     * Tag 2 is identity-omitted like tag 1, so a null amount is left out of the encoded bytes; the
     * adapter's explicit null checks on amount follow this.
     */
    @field:WireField(
        tag = 2,
        adapter = "com.melvavik.cloud.payments.client.api.v1.Amount#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 1,
    )
    @JvmField
    public val amount: Amount? = amount

    /**
     * Tag 3 has no OMIT_IDENTITY label, so null means absent while an empty string is still
     * written with its tag.
     */
    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        jsonName = "terminalUuid",
        schemaIndex = 2,
    )
    @JvmField
    public val terminal_uuid: String? = terminal_uuid

    /**
     * A null Options leaves tag 4 out, but a present Options with every field null still encodes
     * as tag 4 with a zero length.
     */
    @field:WireField(
        tag = 4,
        adapter = "com.melvavik.cloud.payments.client.api.v1.PosPaymentRequest${'$'}Options#ADAPTER",
        schemaIndex = 3,
    )
    @JvmField
    public val options: Options? = options

    /**
     * Like tag 3, null means absent and an empty string is still written.
     */
    @field:WireField(
        tag = 5,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        jsonName = "posTerminalLinkUuid",
        schemaIndex = 4,
    )
    @JvmField
    public val pos_terminal_link_uuid: String? = pos_terminal_link_uuid

    /**
     * Map field on tag 10 with string keys and values; on the wire each entry travels as its own
     * tag-10 record, handled through metadataAdapter.
     */
    @field:WireField(
        tag = 10,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        keyAdapter = "com.squareup.wire.ProtoAdapter#STRING",
        schemaIndex = 5,
    )
    @JvmField
    public val metadata: Map<String, String> = immutableCopyOf("metadata", metadata)

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * Builders are not offered for Kotlin: the method is hidden from Kotlin callers and throws
     * AssertionError if reached, so build through the constructor or copy instead.
     */
    override fun newBuilder(): Nothing = throw
            AssertionError("Builders are deprecated and only available in a javaInterop build; " +
            "see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Equality includes unknownFields, so two messages with the same known fields but different
     * unrecognized bytes are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is PosPaymentRequest) return false
        if (unknownFields != other.unknownFields) return false
        if (request_uuid != other.request_uuid) return false
        if (amount != other.amount) return false
        if (terminal_uuid != other.terminal_uuid) return false
        if (options != other.options) return false
        if (pos_terminal_link_uuid != other.pos_terminal_link_uuid) return false
        if (metadata != other.metadata) return false
        return true
    }

    /**
     * The result is cached in the inherited hashCode property, where 0 means not yet computed, so
     * a message whose hash truly comes out as 0 is recomputed on every call. Fields are folded in
     * declaration order with multiplier 37, and a null counts as 0. For example, with an
     * unknownFields hash u, the first step gives u*37 + request_uuid.hashCode(). The cache stays
     * valid because every field is read-only.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + request_uuid.hashCode()
            result = result * 37 + (amount?.hashCode() ?: 0)
            result = result * 37 + (terminal_uuid?.hashCode() ?: 0)
            result = result * 37 + (options?.hashCode() ?: 0)
            result = result * 37 + (pos_terminal_link_uuid?.hashCode() ?: 0)
            result = result * 37 + metadata.hashCode()
            hashCode = result
        }
        return result
    }

    /**
     * request_uuid is always printed, other fields only when non-null, and metadata only when
     * non-empty; string values pass through sanitize. For example, an empty request_uuid with only
     * amount set prints two entries, request_uuid first and then amount.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """request_uuid=${sanitize(request_uuid)}"""
        if (amount != null) result += """amount=$amount"""
        if (terminal_uuid != null) result += """terminal_uuid=${sanitize(terminal_uuid)}"""
        if (options != null) result += """options=$options"""
        if (pos_terminal_link_uuid != null) result +=
            """pos_terminal_link_uuid=${sanitize(pos_terminal_link_uuid)}"""
        if (metadata.isNotEmpty()) result += """metadata=$metadata"""
        return result.joinToString(prefix = "PosPaymentRequest{", separator = ", ", postfix = "}")
    }

    /**
     * Any argument left out keeps this message's value. The result goes through the constructor
     * again, so it is a new instance.
     */
    public fun copy(
        request_uuid: String = this.request_uuid,
        amount: Amount? = this.amount,
        terminal_uuid: String? = this.terminal_uuid,
        options: Options? = this.options,
        pos_terminal_link_uuid: String? = this.pos_terminal_link_uuid,
        metadata: Map<String, String> = this.metadata,
        unknownFields: ByteString = this.unknownFields,
    ): PosPaymentRequest = PosPaymentRequest(request_uuid, amount,
  terminal_uuid, options, pos_terminal_link_uuid, metadata, unknownFields)

    /**
     * Optional settings for a payment. tip_amount and ask_for_tip form the tip_options oneof, and
     * the init block rejects an instance with both set.
     */
    public class Options(
        tip_amount: Amount? = null,
        ask_for_tip: Boolean? = null,
        description: String? = null,
        staff_id: String? = null,
        staff_name: String? = null,
        pos_location: Location? = null,
        unknownFields: ByteString = ByteString.EMPTY,
    ) : Message<Options, Nothing>(ADAPTER, unknownFields) {
        // Shares oneof tip_options with ask_for_tip on tag 2, so at most one of the two may be
        // non-null.
        @field:WireField(
            tag = 1,
            adapter = "com.melvavik.cloud.payments.client.api.v1.Amount#ADAPTER",
            jsonName = "tipAmount",
            oneofName = "tip_options",
            schemaIndex = 0,
        )
        @JvmField
        public val tip_amount: Amount? = tip_amount

        @field:WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#BOOL",
            jsonName = "askForTip",
            oneofName = "tip_options",
            schemaIndex = 1,
        )
        @JvmField
        public val ask_for_tip: Boolean? = ask_for_tip

        @field:WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            schemaIndex = 2,
        )
        @JvmField
        public val description: String? = description

        @field:WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            jsonName = "staffId",
            schemaIndex = 3,
        )
        @JvmField
        public val staff_id: String? = staff_id

        @field:WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            jsonName = "staffName",
            schemaIndex = 4,
        )
        @JvmField
        public val staff_name: String? = staff_name

        @field:WireField(
            tag = 6,
            adapter = "com.melvavik.cloud.payments.client.api.v1.Location#ADAPTER",
            jsonName = "posLocation",
            schemaIndex = 5,
        )
        @JvmField
        public val pos_location: Location? = pos_location

        init {
            // require throws IllegalArgumentException when both are non-null. This runs in the
            // constructor, so it also covers copy and decode: a payload that carries both tag 1
            // and tag 2 fails to decode here rather than keeping one of them.
            require(countNonNull(tip_amount, ask_for_tip) <= 1) {
                "At most one of tip_amount, ask_for_tip may be non-null"
            }
        }

        @Deprecated(
            message = "Shouldn't be used in Kotlin",
            level = DeprecationLevel.HIDDEN,
        )
        override fun newBuilder(): Nothing = throw
                AssertionError("Builders are deprecated and only available in a javaInterop build; " +
                "see https://square.github.io/wire/wire_compiler/#kotlin")

        // Same rule as the outer equals: unknownFields take part, so differing unrecognized bytes
        // make two Options unequal.
        override fun equals(other: Any?): Boolean {
            if (other === this) return true
            if (other !is Options) return false
            if (unknownFields != other.unknownFields) return false
            if (tip_amount != other.tip_amount) return false
            if (ask_for_tip != other.ask_for_tip) return false
            if (description != other.description) return false
            if (staff_id != other.staff_id) return false
            if (staff_name != other.staff_name) return false
            if (pos_location != other.pos_location) return false
            return true
        }

        // Same caching and multiplier-37 scheme as the outer hashCode, applied over the six
        // Options fields.
        override fun hashCode(): Int {
            var result = hashCode
            if (result == 0) {
                result = unknownFields.hashCode()
                result = result * 37 + (tip_amount?.hashCode() ?: 0)
                result = result * 37 + (ask_for_tip?.hashCode() ?: 0)
                result = result * 37 + (description?.hashCode() ?: 0)
                result = result * 37 + (staff_id?.hashCode() ?: 0)
                result = result * 37 + (staff_name?.hashCode() ?: 0)
                result = result * 37 + (pos_location?.hashCode() ?: 0)
                hashCode = result
            }
            return result
        }

        // Only non-null fields appear, so an Options with every field null prints as Options{}.
        override fun toString(): String {
            val result = mutableListOf<String>()
            if (tip_amount != null) result += """tip_amount=$tip_amount"""
            if (ask_for_tip != null) result += """ask_for_tip=$ask_for_tip"""
            if (description != null) result += """description=${sanitize(description)}"""
            if (staff_id != null) result += """staff_id=${sanitize(staff_id)}"""
            if (staff_name != null) result += """staff_name=${sanitize(staff_name)}"""
            if (pos_location != null) result += """pos_location=$pos_location"""
            return result.joinToString(prefix = "Options{", separator = ", ", postfix = "}")
        }

        // Because the result is rebuilt through the constructor, passing both tip_amount and
        // ask_for_tip as non-null throws from the init check.
        public fun copy(
            tip_amount: Amount? = this.tip_amount,
            ask_for_tip: Boolean? = this.ask_for_tip,
            description: String? = this.description,
            staff_id: String? = this.staff_id,
            staff_name: String? = this.staff_name,
            pos_location: Location? = this.pos_location,
            unknownFields: ByteString = this.unknownFields,
        ): Options = Options(tip_amount, ask_for_tip, description, staff_id,
  staff_name, pos_location, unknownFields)

        public companion object {
            // The adapter is set up for LENGTH_DELIMITED encoding with the message's type URL,
            // proto3 syntax and the source proto path. It is the single encode, decode and redact
            // path for Options.
            @JvmField
            public val ADAPTER: ProtoAdapter<Options> = object : ProtoAdapter<Options>(
                FieldEncoding.LENGTH_DELIMITED, 
                Options::class, 
                "type.googleapis.com/com.melvavik.cloud.payments.client.api.v1.PosPaymentRequest.Options", 
                PROTO_3, 
                null, 
                "com/melvavik/cloud/payments/client/api/v1/payment.proto"
            ) {
                // This must match both encode methods byte for byte. It adds the unknownFields
                // length and each field's tagged size, and encodedSizeWithTag counts 0 for a null
                // value, so absent fields add nothing.
                override fun encodedSize(value: Options): Int {
                    var size = value.unknownFields.size
                    size += Amount.ADAPTER.encodedSizeWithTag(1, value.tip_amount)
                    size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.ask_for_tip)
                    size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.description)
                    size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.staff_id)
                    size += ProtoAdapter.STRING.encodedSizeWithTag(5, value.staff_name)
                    size += Location.ADAPTER.encodedSizeWithTag(6, value.pos_location)
                    return size
                }

                // Forward order: regular fields 3 to 6 first, then the oneof fields 1 and 2, then
                // unknownFields last.
                override fun encode(writer: ProtoWriter, `value`: Options) {
                    ProtoAdapter.STRING.encodeWithTag(writer, 3, value.description)
                    ProtoAdapter.STRING.encodeWithTag(writer, 4, value.staff_id)
                    ProtoAdapter.STRING.encodeWithTag(writer, 5, value.staff_name)
                    Location.ADAPTER.encodeWithTag(writer, 6, value.pos_location)
                    Amount.ADAPTER.encodeWithTag(writer, 1, value.tip_amount)
                    ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.ask_for_tip)
                    writer.writeBytes(value.unknownFields)
                }

                // ReverseProtoWriter builds output from the end backward, so these calls run in
                // exactly the reverse order of the forward encode and both paths produce the same
                // bytes. Reordering one without the other would make them disagree.
                override fun encode(writer: ReverseProtoWriter, `value`: Options) {
                    writer.writeBytes(value.unknownFields)
                    ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.ask_for_tip)
                    Amount.ADAPTER.encodeWithTag(writer, 1, value.tip_amount)
                    Location.ADAPTER.encodeWithTag(writer, 6, value.pos_location)
                    ProtoAdapter.STRING.encodeWithTag(writer, 5, value.staff_name)
                    ProtoAdapter.STRING.encodeWithTag(writer, 4, value.staff_id)
                    ProtoAdapter.STRING.encodeWithTag(writer, 3, value.description)
                }

                // Each field starts as null. forEachTag visits every tag in the payload and
                // returns the bytes of unrecognized tags as unknownFields. If a tag repeats, the
                // last value read wins.
                override fun decode(reader: ProtoReader): Options {
                    var tip_amount: Amount? = null
                    var ask_for_tip: Boolean? = null
                    var description: String? = null
                    var staff_id: String? = null
                    var staff_name: String? = null
                    var pos_location: Location? = null
                    // The else branch keeps unrecognized tags, so encoding the decoded message
                    // writes them back out.
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            1 -> tip_amount = Amount.ADAPTER.decode(reader)
                            2 -> ask_for_tip = ProtoAdapter.BOOL.decode(reader)
                            3 -> description = ProtoAdapter.STRING.decode(reader)
                            4 -> staff_id = ProtoAdapter.STRING.decode(reader)
                            5 -> staff_name = ProtoAdapter.STRING.decode(reader)
                            6 -> pos_location = Location.ADAPTER.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    // Building through the constructor runs the tip_options check on the decoded
                    // values.
                    return Options(
                        tip_amount = tip_amount,
                        ask_for_tip = ask_for_tip,
                        description = description,
                        staff_id = staff_id,
                        staff_name = staff_name,
                        pos_location = pos_location,
                        unknownFields = unknownFields
                    )
                }

                // Only the nested tip_amount and pos_location are passed to their own adapters'
                // redact. ask_for_tip, description and the staff strings are kept, and
                // unknownFields are cleared.
                override fun redact(`value`: Options): Options = value.copy(
                    tip_amount = value.tip_amount?.let(Amount.ADAPTER::redact),
                    pos_location = value.pos_location?.let(Location.ADAPTER::redact),
                    unknownFields = ByteString.EMPTY
                )
            }

            // Fixed serial version for Java serialization of the message.
            private const val serialVersionUID: Long = 0L
        }
    }

    public companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<PosPaymentRequest> = object :
                ProtoAdapter<PosPaymentRequest>(
            FieldEncoding.LENGTH_DELIMITED, 
            PosPaymentRequest::class, 
            "type.googleapis.com/com.melvavik.cloud.payments.client.api.v1.PosPaymentRequest", 
            PROTO_3, 
            null, 
            "com/melvavik/cloud/payments/client/api/v1/payment.proto"
        ) {
            // Built on first use, then reused for every size, encode and decode call on tag 10.
            private val metadataAdapter: ProtoAdapter<Map<String, String>> by lazy {
                ProtoAdapter.newMapAdapter(ProtoAdapter.STRING,
                        ProtoAdapter.STRING)
            }

            // Tags 1 and 2 are counted only when encode would write them, that is for a non-empty
            // request_uuid and a non-null amount. The other fields rely on encodedSizeWithTag
            // returning 0 for null, and the map adapter sizes every entry as a separate tag-10
            // record.
            override fun encodedSize(value: PosPaymentRequest): Int {
                var size = value.unknownFields.size
                // Example: an empty request_uuid adds nothing, while a 36-character ASCII value
                // adds 1 tag byte, 1 length byte and 36 data bytes, 38 in total.
                if (value.request_uuid != "") size +=
                        ProtoAdapter.STRING.encodedSizeWithTag(1, value.request_uuid)
                if (value.amount != null) size += Amount.ADAPTER.encodedSizeWithTag(2, value.amount)
                size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.terminal_uuid)
                size += Options.ADAPTER.encodedSizeWithTag(4, value.options)
                size += ProtoAdapter.STRING.encodedSizeWithTag(5, value.pos_terminal_link_uuid)
                size += metadataAdapter.encodedSizeWithTag(10, value.metadata)
                return size
            }

            // Fields go out in tag order 1, 2, 3, 4, 5, 10, with unknownFields appended at the
            // end.
            override fun encode(writer: ProtoWriter, `value`: PosPaymentRequest) {
                if (value.request_uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
                        value.request_uuid)
                if (value.amount != null) Amount.ADAPTER.encodeWithTag(writer, 2, value.amount)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.terminal_uuid)
                Options.ADAPTER.encodeWithTag(writer, 4, value.options)
                ProtoAdapter.STRING.encodeWithTag(writer, 5, value.pos_terminal_link_uuid)
                metadataAdapter.encodeWithTag(writer, 10, value.metadata)
                writer.writeBytes(value.unknownFields)
            }

            // Mirror image of the forward encode, with unknownFields first and tag 1 last, so the
            // reverse writer yields the same bytes; keep both in step when adding a field.
            override fun encode(writer: ReverseProtoWriter, `value`: PosPaymentRequest) {
                writer.writeBytes(value.unknownFields)
                metadataAdapter.encodeWithTag(writer, 10, value.metadata)
                ProtoAdapter.STRING.encodeWithTag(writer, 5, value.pos_terminal_link_uuid)
                Options.ADAPTER.encodeWithTag(writer, 4, value.options)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.terminal_uuid)
                if (value.amount != null) Amount.ADAPTER.encodeWithTag(writer, 2, value.amount)
                if (value.request_uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
                        value.request_uuid)
            }

            // Each local starts at the constructor default: the empty string for request_uuid,
            // null for the other scalars and an empty mutable map for metadata. Absent tags
            // therefore decode to the same values a default-built message has.
            override fun decode(reader: ProtoReader): PosPaymentRequest {
                var request_uuid: String = ""
                var amount: Amount? = null
                var terminal_uuid: String? = null
                var options: Options? = null
                var pos_terminal_link_uuid: String? = null
                val metadata = mutableMapOf<String, String>()
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> request_uuid = ProtoAdapter.STRING.decode(reader)
                        2 -> amount = Amount.ADAPTER.decode(reader)
                        3 -> terminal_uuid = ProtoAdapter.STRING.decode(reader)
                        4 -> options = Options.ADAPTER.decode(reader)
                        5 -> pos_terminal_link_uuid = ProtoAdapter.STRING.decode(reader)
                        // Each tag-10 record is decoded as a map and merged with putAll, so
                        // entries collect across records and a repeated key keeps its last value.
                        10 -> metadata.putAll(metadataAdapter.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                // The mutable map goes to the constructor, which stores it through
                // immutableCopyOf.
                return PosPaymentRequest(
                    request_uuid = request_uuid,
                    amount = amount,
                    terminal_uuid = terminal_uuid,
                    options = options,
                    pos_terminal_link_uuid = pos_terminal_link_uuid,
                    metadata = metadata,
                    unknownFields = unknownFields
                )
            }

            // Only the nested amount and options are redacted, through their own adapters.
            // request_uuid, terminal_uuid, pos_terminal_link_uuid and metadata stay as they are,
            // and unknownFields are dropped.
            override fun redact(`value`: PosPaymentRequest): PosPaymentRequest = value.copy(
                amount = value.amount?.let(Amount.ADAPTER::redact),
                options = value.options?.let(Options.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }

        /**
         * Fixed serial version for Java serialization of the outer message.
         */
        private const val serialVersionUID: Long = 0L
    }
}
