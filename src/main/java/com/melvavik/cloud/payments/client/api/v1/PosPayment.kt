/*
 * Defines the protobuf message for a point-of-sale payment. It also defines the nested Flow,
 * Result and FailureResult messages and the Status, CancelStatus, Flow.State and
 * FailureResult.FailureReason enums. Each message class is an immutable value that holds its
 * fields plus unknownFields, and its companion ADAPTER does all the wire work. The adapter's
 * encodedSize and two encode overloads write fields by tag, decode collects tags in any order into
 * locals before calling the constructor, and redact returns a copy with nested messages redacted
 * and unknown fields dropped. The outer PosPayment adapter hands each nested field to that type's
 * own ADAPTER. Equality and hashing cover unknownFields plus every declared field.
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
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.WireEnum
import com.squareup.wire.WireField
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.sanitize
import com.melvavik.cloud.payments.client.api.v1.PosPaymentRequest.Options
import okio.ByteString

/**
 * Constructor parameters put metadata (tag 10) before tip_amount (11) and failure_result (12),
 * unlike the property declarations below, so positional callers must follow this order.
 * unknownFields carries the raw bytes of tags this class does not handle, so that encoding a
 * decoded value emits them again.
 */
class PosPayment(
  uuid: String = "",
  request_uuid: String = "",
  status: Status = Status.STATUS_UNSPECIFIED,
  amount: Amount? = null,
  pos_terminal_link: PosTerminalLink? = null,
  request_options: PosPaymentRequest.Options? = null,
  flow: Flow? = null,
  cancel_status: CancelStatus? = null,
  result: Result? = null,
  metadata: Map<String, String> = emptyMap(),
  tip_amount: Amount? = null,
  failure_result: FailureResult? = null,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<PosPayment, Nothing>(ADAPTER, unknownFields) {
  /**
   * OMIT_IDENTITY marks a proto3 field without presence. The adapter skips it when it equals its
   * default, here the empty string, and decode restores that default when the tag is absent, so an
   * empty uuid and a missing one cannot be told apart.
   */
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0
  )
  val uuid: String = uuid

  /**
   * jsonName gives the camel-case key for JSON codecs that read these annotations, while the
   * Kotlin property keeps the snake_case proto name.
   */
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "requestUuid",
    schemaIndex = 1
  )
  val request_uuid: String = request_uuid

  /**
   * Status travels as a varint. STATUS_UNSPECIFIED is the omitted default, and an unrecognised
   * number on decode leaves this property at that default.
   */
  @field:WireField(
    tag = 3,
    adapter = "com.melvavik.cloud.payments.client.api.v1.PosPayment${'$'}Status#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 2
  )
  val status: Status = status

  @field:WireField(
    tag = 4,
    adapter = "com.melvavik.cloud.payments.client.api.v1.Amount#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 3
  )
  /**
   * A null amount writes nothing. A non-null Amount is always written as tag 4 plus a length
   * prefix, even if all of its own fields are defaults.
   */
  val amount: Amount? = amount

  @field:WireField(
    tag = 5,
    adapter = "com.melvavik.cloud.payments.client.api.v1.PosTerminalLink#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "posTerminalLink",
    schemaIndex = 4
  )
  val pos_terminal_link: PosTerminalLink? = pos_terminal_link

  @field:WireField(
    tag = 6,
    adapter = "com.melvavik.cloud.payments.client.api.v1.PosPaymentRequest${'$'}Options#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "requestOptions",
    schemaIndex = 5
  )
  /**
   * Same type as the Options alias used by the adapter below, which comes from the import of
   * PosPaymentRequest.Options.
   */
  val request_options: PosPaymentRequest.Options? = request_options

  /**
   * Unlike tags 1 to 6, tags 7 to 12 carry no OMIT_IDENTITY label. They are written whenever
   * non-null and decode leaves them null when absent, so a reader can tell "not set" from "set to
   * defaults".
   */
  @field:WireField(
    tag = 7,
    adapter = "com.melvavik.cloud.payments.client.api.v1.PosPayment${'$'}Flow#ADAPTER",
    schemaIndex = 6
  )
  val flow: Flow? = flow

  /**
   * Because this enum is nullable and has no identity label, a non-null CANCEL_STATUS_UNSPECIFIED
   * is still written as varint 0 and decodes back as non-null, while null writes nothing.
   */
  @field:WireField(
    tag = 8,
    adapter = "com.melvavik.cloud.payments.client.api.v1.PosPayment${'$'}CancelStatus#ADAPTER",
    jsonName = "cancelStatus",
    schemaIndex = 7
  )
  val cancel_status: CancelStatus? = cancel_status

  @field:WireField(
    tag = 9,
    adapter = "com.melvavik.cloud.payments.client.api.v1.PosPayment${'$'}Result#ADAPTER",
    schemaIndex = 8
  )
  val result: Result? = result

  /**
   * Tags 11 and 12 are declared ahead of metadata (tag 10). schemaIndex, not declaration order,
   * records position in the schema, and the adapters handle tags 10, 11, 12 in numeric order.
   */
  @field:WireField(
    tag = 11,
    adapter = "com.melvavik.cloud.payments.client.api.v1.Amount#ADAPTER",
    jsonName = "tipAmount",
    schemaIndex = 10
  )
  val tip_amount: Amount? = tip_amount

  @field:WireField(
    tag = 12,
    adapter = "com.melvavik.cloud.payments.client.api.v1.PosPayment${'$'}FailureResult#ADAPTER",
    jsonName = "failureResult",
    schemaIndex = 11
  )
  val failure_result: FailureResult? = failure_result

  /**
   * Map field. Each entry goes on the wire as its own tag-10 record, an empty map writes nothing,
   * and decode merges every record it meets into one map.
   */
  @field:WireField(
    tag = 10,
    keyAdapter = "com.squareup.wire.ProtoAdapter#STRING",
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    schemaIndex = 9
  )
  val metadata: Map<String, String> =
      immutableCopyOf("metadata", metadata)

  /**
   * Hidden from Kotlin. From Java it only satisfies the Message contract and throws
   * AssertionError, so new values come from the constructor or copy.
   */
  @Deprecated(level = DeprecationLevel.HIDDEN, message="Shouldn't be used in Kotlin")
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  /**
   * unknownFields is compared first, so two payments whose known fields all match but which
   * preserved different unknown tags are unequal. Nested messages compare through their own
   * equals.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PosPayment) return false
    if (unknownFields != other.unknownFields) return false
    if (uuid != other.uuid) return false
    if (request_uuid != other.request_uuid) return false
    if (status != other.status) return false
    if (amount != other.amount) return false
    if (pos_terminal_link != other.pos_terminal_link) return false
    if (request_options != other.request_options) return false
    if (flow != other.flow) return false
    if (cancel_status != other.cancel_status) return false
    if (result != other.result) return false
    if (metadata != other.metadata) return false
    if (tip_amount != other.tip_amount) return false
    if (failure_result != other.failure_result) return false
    return true
  }

  /**
   * The hash is cached in Message's hashCode slot, where 0 means not yet computed, so a hash that
   * comes out as 0 is recomputed on each call. Each step folds one field as result * 37 +
   * fieldHash, with null counting as 0. For example, a start of 1 followed by field hashes 2 and 5
   * gives (1*37+2)*37+5 = 1448. The fields folded here must stay the same set that equals
   * compares.
   */
  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + uuid.hashCode()
      result = result * 37 + request_uuid.hashCode()
      result = result * 37 + status.hashCode()
      result = result * 37 + (amount?.hashCode() ?: 0)
      result = result * 37 + (pos_terminal_link?.hashCode() ?: 0)
      result = result * 37 + (request_options?.hashCode() ?: 0)
      result = result * 37 + (flow?.hashCode() ?: 0)
      result = result * 37 + (cancel_status?.hashCode() ?: 0)
      // this.result is the result field; the bare name result is the local accumulator.
      result = result * 37 + (this.result?.hashCode() ?: 0)
      result = result * 37 + metadata.hashCode()
      result = result * 37 + (tip_amount?.hashCode() ?: 0)
      result = result * 37 + (failure_result?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  /**
   * String fields are always listed, even when empty, and pass through sanitize, while null
   * optionals and an empty metadata map are left out. PosPayment(uuid = "a") prints as
   * PosPayment{uuid=a, request_uuid=, status=STATUS_UNSPECIFIED}.
   */
  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """uuid=${sanitize(uuid)}"""
    result += """request_uuid=${sanitize(request_uuid)}"""
    result += """status=$status"""
    if (amount != null) result += """amount=$amount"""
    if (pos_terminal_link != null) result += """pos_terminal_link=$pos_terminal_link"""
    if (request_options != null) result += """request_options=$request_options"""
    if (flow != null) result += """flow=$flow"""
    if (cancel_status != null) result += """cancel_status=$cancel_status"""
    // this.result distinguishes the field from the local list that is also named result.
    if (this.result != null) result += """result=${this.result}"""
    if (metadata.isNotEmpty()) result += """metadata=$metadata"""
    if (tip_amount != null) result += """tip_amount=$tip_amount"""
    if (failure_result != null) result += """failure_result=$failure_result"""
    return result.joinToString(prefix = "PosPayment{", separator = ", ", postfix = "}")
  }

  /**
   * Every argument defaults to the current value, so copy(status = Status.FAILED) changes only
   * status. The result is a new instance built through the constructor, with its own empty hash
   * cache.
   */
  fun copy(
    uuid: String = this.uuid,
    request_uuid: String = this.request_uuid,
    status: Status = this.status,
    amount: Amount? = this.amount,
    pos_terminal_link: PosTerminalLink? = this.pos_terminal_link,
    request_options: PosPaymentRequest.Options? = this.request_options,
    flow: Flow? = this.flow,
    cancel_status: CancelStatus? = this.cancel_status,
    result: Result? = this.result,
    metadata: Map<String, String> = this.metadata,
    tip_amount: Amount? = this.tip_amount,
    failure_result: FailureResult? = this.failure_result,
    unknownFields: ByteString = this.unknownFields
  ): PosPayment = PosPayment(uuid, request_uuid, status, amount, pos_terminal_link, request_options,
      flow, cancel_status, result, metadata, tip_amount, failure_result, unknownFields)

  /**
   * Progress of the payment as a state, an optional message and string metadata. state has no
   * presence, while message is nullable and is written whenever it is non-null, even when it is
   * empty.
   */
  class Flow(
    state: State = State.STATE_UNSPECIFIED,
    message: String? = null,
    metadata: Map<String, String> = emptyMap(),
    unknownFields: ByteString = ByteString.EMPTY
  ) : Message<Flow, Nothing>(ADAPTER, unknownFields) {
    @field:WireField(
      tag = 1,
      adapter = "com.melvavik.cloud.payments.client.api.v1.PosPayment${'$'}Flow${'$'}State#ADAPTER",
      label = WireField.Label.OMIT_IDENTITY,
      schemaIndex = 0
    )
    // Omitted on encode at STATE_UNSPECIFIED; an unknown number on decode leaves it unchanged.
    val state: State = state

    @field:WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      schemaIndex = 1
    )
    // No identity label: null means absent, and "" is written and read back as "".
    val message: String? = message

    @field:WireField(
      tag = 3,
      keyAdapter = "com.squareup.wire.ProtoAdapter#STRING",
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      schemaIndex = 2
    )
    val metadata: Map<String, String> =
        immutableCopyOf("metadata", metadata)

    // Hidden from Kotlin and throws from Java, as on the outer class; use the constructor or copy.
    @Deprecated(level = DeprecationLevel.HIDDEN, message="Shouldn't be used in Kotlin")
    public override fun newBuilder(): Nothing = throw
        AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    // unknownFields takes part in equality, so preserved unknown tags make otherwise identical
    // flows unequal.
    override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is Flow) return false
      if (unknownFields != other.unknownFields) return false
      if (state != other.state) return false
      if (message != other.message) return false
      if (metadata != other.metadata) return false
      return true
    }

    // Cached in the same way as the outer class: 0 means not computed, and fields fold as result *
    // 37 + hash, with a null message counting as 0.
    override fun hashCode(): Int {
      var result = super.hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + state.hashCode()
        result = result * 37 + (message?.hashCode() ?: 0)
        result = result * 37 + metadata.hashCode()
        super.hashCode = result
      }
      return result
    }

    // state is always shown; message appears only when non-null and passes through sanitize, and
    // metadata only when non-empty.
    override fun toString(): String {
      val result = mutableListOf<String>()
      result += """state=$state"""
      if (message != null) result += """message=${sanitize(message)}"""
      if (metadata.isNotEmpty()) result += """metadata=$metadata"""
      return result.joinToString(prefix = "Flow{", separator = ", ", postfix = "}")
    }

    fun copy(
      state: State = this.state,
      message: String? = this.message,
      metadata: Map<String, String> = this.metadata,
      unknownFields: ByteString = this.unknownFields
    ): Flow = Flow(state, message, metadata, unknownFields)

    // Numeric values do not follow declaration order. INITIALISING is second by ordinal but
    // carries 9, and CARD_PRESENTED and FINALIZING carry 10 and 11. Sorting by ordinal or
    // compareTo therefore disagrees with sorting by value: INITIALISING sorts before ASK_FOR_TIP
    // by ordinal but after COMPLETED by value.
    enum class State(
      override val `value`: Int
    ) : WireEnum {
      STATE_UNSPECIFIED(0),
      INITIALISING(9),
      ASK_FOR_TIP(1),
      WAITING_FOR_CARD(2),
      CARD_PRESENTED(10),
      WAITING_FOR_APP_SELECTION(3),
      WAITING_FOR_PIN(4),
      AUTHORISING(5),
      FINALIZING(11),
      WAITING_FOR_SIGNATURE(6),
      PRINTING_RECEIPT(7),
      COMPLETED(8);

      companion object {
        /**
         * EnumAdapter writes value as a varint and maps numbers back through fromValue.
         * STATE_UNSPECIFIED is given as the proto3 identity constant.
         */
        @JvmField
        val ADAPTER: ProtoAdapter<State> = object : EnumAdapter<State>(
            State::class,
            Syntax.PROTO_3,
            STATE_UNSPECIFIED
        ) {
          override fun fromValue(`value`: Int): State? = State.fromValue(value)
        }

        /**
         * Any number not listed, such as 12, returns null. The enum adapter then throws
         * EnumConstantNotFoundException, which Flow's decode catches.
         */
        @JvmStatic
        fun fromValue(`value`: Int): State? = when (value) {
          0 -> STATE_UNSPECIFIED
          9 -> INITIALISING
          1 -> ASK_FOR_TIP
          2 -> WAITING_FOR_CARD
          10 -> CARD_PRESENTED
          3 -> WAITING_FOR_APP_SELECTION
          4 -> WAITING_FOR_PIN
          5 -> AUTHORISING
          11 -> FINALIZING
          6 -> WAITING_FOR_SIGNATURE
          7 -> PRINTING_RECEIPT
          8 -> COMPLETED
          else -> null
        }
      }
    }

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<Flow> = object : ProtoAdapter<Flow>(
        FieldEncoding.LENGTH_DELIMITED, 
        Flow::class, 
        "type.googleapis.com/com.melvavik.cloud.payments.client.api.v1.PosPayment.Flow", 
        PROTO_3, 
        null, 
        "com/melvavik/cloud/payments/client/api/v1/payment.proto"
      ) {
        // Built on first use and shared by every Flow encode and decode. Kotlin's default lazy
        // mode is synchronized, so concurrent first calls see one instance.
        private val metadataAdapter: ProtoAdapter<Map<String, String>> by
            lazy { ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, ProtoAdapter.STRING) }

        // Must count exactly the bytes encode writes, because this number becomes the length
        // prefix when a Flow is nested. state adds nothing at STATE_UNSPECIFIED, and
        // encodedSizeWithTag adds 0 for a null message.
        override fun encodedSize(`value`: Flow): Int {
          var size = value.unknownFields.size
          if (value.state != State.STATE_UNSPECIFIED) size += State.ADAPTER.encodedSizeWithTag(1,
              value.state)
          size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.message)
          size += metadataAdapter.encodedSizeWithTag(3, value.metadata)
          return size
        }

        // Writes tags 1, 2, 3 in ascending order and appends preserved unknown bytes last.
        override fun encode(writer: ProtoWriter, `value`: Flow) {
          if (value.state != State.STATE_UNSPECIFIED) State.ADAPTER.encodeWithTag(writer, 1,
              value.state)
          ProtoAdapter.STRING.encodeWithTag(writer, 2, value.message)
          metadataAdapter.encodeWithTag(writer, 3, value.metadata)
          writer.writeBytes(value.unknownFields)
        }

        // ReverseProtoWriter builds output from the end backwards. The calls run opposite to the
        // forward encode (unknown bytes first, tag 1 last) so the resulting byte layout is the
        // same.
        override fun encode(writer: ReverseProtoWriter, `value`: Flow) {
          writer.writeBytes(value.unknownFields)
          metadataAdapter.encodeWithTag(writer, 3, value.metadata)
          ProtoAdapter.STRING.encodeWithTag(writer, 2, value.message)
          if (value.state != State.STATE_UNSPECIFIED) State.ADAPTER.encodeWithTag(writer, 1,
              value.state)
        }

        // Starts from proto3 defaults and overwrites them as tags arrive, and forEachTag returns
        // the bytes of unhandled tags. A repeated tag 1 or 2 keeps the last value, while every
        // tag-3 record adds to metadata, with later duplicate keys replacing earlier ones.
        override fun decode(reader: ProtoReader): Flow {
          var state: State = State.STATE_UNSPECIFIED
          var message: String? = null
          val metadata = mutableMapOf<String, String>()
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              // A state number outside fromValue, such as 12, is kept as a raw varint unknown
              // field under tag 1, so it survives re-encoding. state keeps whatever it held
              // before.
              1 -> try {
                state = State.ADAPTER.decode(reader)
              } catch (e: EnumConstantNotFoundException) {
                reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
              }
              2 -> message = ProtoAdapter.STRING.decode(reader)
              3 -> metadata.putAll(metadataAdapter.decode(reader))
              else -> reader.readUnknownField(tag)
            }
          }
          return Flow(
            state = state,
            message = message,
            metadata = metadata,
            unknownFields = unknownFields
          )
        }

        // Flow holds no nested messages, so redaction only drops unknownFields; state, message and
        // metadata pass through unchanged.
        override fun redact(`value`: Flow): Flow = value.copy(
          unknownFields = ByteString.EMPTY
        )
      }
    }
  }

  /**
   * Final details of a processed payment. Every field is labelled OMIT_IDENTITY, so empty strings,
   * null messages and 0L are omitted on encode, and decode produces them for missing tags.
   */
  class Result(
    outcome: String = "",
    final_amount: Amount? = null,
    retrieval_reference_number: String = "",
    merchant_id: String = "",
    terminal_id: String = "",
    authorization_id: String = "",
    authorization_code: String = "",
    card_details: CardDetails? = null,
    emv_application_info: EmvApplicationInfo? = null,
    payment_flow_start_time: Long = 0L,
    unknownFields: ByteString = ByteString.EMPTY
  ) : Message<Result, Nothing>(ADAPTER, unknownFields) {
    @field:WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY,
      schemaIndex = 0
    )
    val outcome: String = outcome

    @field:WireField(
      tag = 2,
      adapter = "com.melvavik.cloud.payments.client.api.v1.Amount#ADAPTER",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "finalAmount",
      schemaIndex = 1
    )
    val final_amount: Amount? = final_amount

    @field:WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "retrievalReferenceNumber",
      schemaIndex = 2
    )
    val retrieval_reference_number: String = retrieval_reference_number

    @field:WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "merchantId",
      schemaIndex = 3
    )
    val merchant_id: String = merchant_id

    @field:WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "terminalId",
      schemaIndex = 4
    )
    val terminal_id: String = terminal_id

    @field:WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "authorizationId",
      schemaIndex = 5
    )
    val authorization_id: String = authorization_id

    @field:WireField(
      tag = 7,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "authorizationCode",
      schemaIndex = 6
    )
    val authorization_code: String = authorization_code

    @field:WireField(
      tag = 8,
      adapter = "com.melvavik.cloud.payments.client.api.v1.CardDetails#ADAPTER",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "cardDetails",
      schemaIndex = 7
    )
    val card_details: CardDetails? = card_details

    @field:WireField(
      tag = 9,
      adapter = "com.melvavik.cloud.payments.client.api.v1.EmvApplicationInfo#ADAPTER",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "emvApplicationInfo",
      schemaIndex = 8
    )
    val emv_application_info: EmvApplicationInfo? = emv_application_info

    @field:WireField(
      tag = 10,
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "paymentFlowStartTime",
      schemaIndex = 9
    )
    /**
     * INT64 uses plain varint encoding, so a negative value takes ten bytes on the wire, while 0L
     * writes nothing.
     */
    val payment_flow_start_time: Long = payment_flow_start_time

    @Deprecated(level = DeprecationLevel.HIDDEN, message="Shouldn't be used in Kotlin")
    public override fun newBuilder(): Nothing = throw
        AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * All ten fields plus unknownFields must match; nested messages compare by their own equals.
     */
    override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is Result) return false
      if (unknownFields != other.unknownFields) return false
      if (outcome != other.outcome) return false
      if (final_amount != other.final_amount) return false
      if (retrieval_reference_number != other.retrieval_reference_number) return false
      if (merchant_id != other.merchant_id) return false
      if (terminal_id != other.terminal_id) return false
      if (authorization_id != other.authorization_id) return false
      if (authorization_code != other.authorization_code) return false
      if (card_details != other.card_details) return false
      if (emv_application_info != other.emv_application_info) return false
      if (payment_flow_start_time != other.payment_flow_start_time) return false
      return true
    }

    /**
     * payment_flow_start_time folds in through Long.hashCode, which XORs its upper and lower 32
     * bits. For example, 4294967297L hashes to 1 xor 1 = 0.
     */
    override fun hashCode(): Int {
      var result = super.hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + outcome.hashCode()
        result = result * 37 + (final_amount?.hashCode() ?: 0)
        result = result * 37 + retrieval_reference_number.hashCode()
        result = result * 37 + merchant_id.hashCode()
        result = result * 37 + terminal_id.hashCode()
        result = result * 37 + authorization_id.hashCode()
        result = result * 37 + authorization_code.hashCode()
        result = result * 37 + (card_details?.hashCode() ?: 0)
        result = result * 37 + (emv_application_info?.hashCode() ?: 0)
        result = result * 37 + payment_flow_start_time.hashCode()
        super.hashCode = result
      }
      return result
    }

    /**
     * Unlike PosPayment's optional fields, payment_flow_start_time is printed even at 0, and all
     * five identifier strings are printed even when empty. Only final_amount, card_details and
     * emv_application_info are skipped when null.
     */
    override fun toString(): String {
      val result = mutableListOf<String>()
      result += """outcome=${sanitize(outcome)}"""
      if (final_amount != null) result += """final_amount=$final_amount"""
      result +=
          """retrieval_reference_number=${sanitize(retrieval_reference_number)}"""
      result += """merchant_id=${sanitize(merchant_id)}"""
      result += """terminal_id=${sanitize(terminal_id)}"""
      result += """authorization_id=${sanitize(authorization_id)}"""
      result += """authorization_code=${sanitize(authorization_code)}"""
      if (card_details != null) result += """card_details=$card_details"""
      if (emv_application_info != null) result += """emv_application_info=$emv_application_info"""
      result += """payment_flow_start_time=$payment_flow_start_time"""
      return result.joinToString(prefix = "Result{", separator = ", ", postfix = "}")
    }

    /**
     * Changing one argument keeps the rest, e.g. copy(outcome = "x") keeps every identifier and
     * nested message.
     */
    fun copy(
      outcome: String = this.outcome,
      final_amount: Amount? = this.final_amount,
      retrieval_reference_number: String = this.retrieval_reference_number,
      merchant_id: String = this.merchant_id,
      terminal_id: String = this.terminal_id,
      authorization_id: String = this.authorization_id,
      authorization_code: String = this.authorization_code,
      card_details: CardDetails? = this.card_details,
      emv_application_info: EmvApplicationInfo? = this.emv_application_info,
      payment_flow_start_time: Long = this.payment_flow_start_time,
      unknownFields: ByteString = this.unknownFields
    ): Result = Result(outcome, final_amount, retrieval_reference_number, merchant_id, terminal_id,
        authorization_id, authorization_code, card_details, emv_application_info,
        payment_flow_start_time, unknownFields)

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<Result> = object : ProtoAdapter<Result>(
        FieldEncoding.LENGTH_DELIMITED, 
        Result::class, 
        "type.googleapis.com/com.melvavik.cloud.payments.client.api.v1.PosPayment.Result", 
        PROTO_3, 
        null, 
        "com/melvavik/cloud/payments/client/api/v1/payment.proto"
      ) {
        // Uses the same identity checks as both encode overloads: a "" string, a null message or a
        // 0L timestamp adds nothing. Any condition changed here must change there too, or nested
        // length prefixes go wrong.
        override fun encodedSize(`value`: Result): Int {
          var size = value.unknownFields.size
          if (value.outcome != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.outcome)
          if (value.final_amount != null) size += Amount.ADAPTER.encodedSizeWithTag(2,
              value.final_amount)
          if (value.retrieval_reference_number != "") size +=
              ProtoAdapter.STRING.encodedSizeWithTag(3, value.retrieval_reference_number)
          if (value.merchant_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(4,
              value.merchant_id)
          if (value.terminal_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(5,
              value.terminal_id)
          if (value.authorization_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(6,
              value.authorization_id)
          if (value.authorization_code != "") size += ProtoAdapter.STRING.encodedSizeWithTag(7,
              value.authorization_code)
          if (value.card_details != null) size += CardDetails.ADAPTER.encodedSizeWithTag(8,
              value.card_details)
          if (value.emv_application_info != null) size +=
              EmvApplicationInfo.ADAPTER.encodedSizeWithTag(9, value.emv_application_info)
          if (value.payment_flow_start_time != 0L) size +=
              ProtoAdapter.INT64.encodedSizeWithTag(10, value.payment_flow_start_time)
          return size
        }

        // Tags are emitted in ascending order from 1 to 10, each only when it differs from its
        // default, followed by unknown bytes.
        override fun encode(writer: ProtoWriter, `value`: Result) {
          if (value.outcome != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.outcome)
          if (value.final_amount != null) Amount.ADAPTER.encodeWithTag(writer, 2,
              value.final_amount)
          if (value.retrieval_reference_number != "") ProtoAdapter.STRING.encodeWithTag(writer, 3,
              value.retrieval_reference_number)
          if (value.merchant_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 4,
              value.merchant_id)
          if (value.terminal_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 5,
              value.terminal_id)
          if (value.authorization_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 6,
              value.authorization_id)
          if (value.authorization_code != "") ProtoAdapter.STRING.encodeWithTag(writer, 7,
              value.authorization_code)
          if (value.card_details != null) CardDetails.ADAPTER.encodeWithTag(writer, 8,
              value.card_details)
          if (value.emv_application_info != null) EmvApplicationInfo.ADAPTER.encodeWithTag(writer, 9,
              value.emv_application_info)
          if (value.payment_flow_start_time != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 10,
              value.payment_flow_start_time)
          writer.writeBytes(value.unknownFields)
        }

        // Mirror of the forward encode, run from tag 10 down to tag 1 after the unknown bytes,
        // because the reverse writer prepends.
        override fun encode(writer: ReverseProtoWriter, `value`: Result) {
          writer.writeBytes(value.unknownFields)
          if (value.payment_flow_start_time != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 10,
              value.payment_flow_start_time)
          if (value.emv_application_info != null) EmvApplicationInfo.ADAPTER.encodeWithTag(writer, 9,
              value.emv_application_info)
          if (value.card_details != null) CardDetails.ADAPTER.encodeWithTag(writer, 8,
              value.card_details)
          if (value.authorization_code != "") ProtoAdapter.STRING.encodeWithTag(writer, 7,
              value.authorization_code)
          if (value.authorization_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 6,
              value.authorization_id)
          if (value.terminal_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 5,
              value.terminal_id)
          if (value.merchant_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 4,
              value.merchant_id)
          if (value.retrieval_reference_number != "") ProtoAdapter.STRING.encodeWithTag(writer, 3,
              value.retrieval_reference_number)
          if (value.final_amount != null) Amount.ADAPTER.encodeWithTag(writer, 2,
              value.final_amount)
          if (value.outcome != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.outcome)
        }

        // There are no enum fields, so no EnumConstantNotFoundException handling is needed. A
        // repeated tag 2, 8 or 9 keeps only the last decoded message.
        override fun decode(reader: ProtoReader): Result {
          var outcome: String = ""
          var final_amount: Amount? = null
          var retrieval_reference_number: String = ""
          var merchant_id: String = ""
          var terminal_id: String = ""
          var authorization_id: String = ""
          var authorization_code: String = ""
          var card_details: CardDetails? = null
          var emv_application_info: EmvApplicationInfo? = null
          var payment_flow_start_time: Long = 0L
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> outcome = ProtoAdapter.STRING.decode(reader)
              2 -> final_amount = Amount.ADAPTER.decode(reader)
              3 -> retrieval_reference_number = ProtoAdapter.STRING.decode(reader)
              4 -> merchant_id = ProtoAdapter.STRING.decode(reader)
              5 -> terminal_id = ProtoAdapter.STRING.decode(reader)
              6 -> authorization_id = ProtoAdapter.STRING.decode(reader)
              7 -> authorization_code = ProtoAdapter.STRING.decode(reader)
              8 -> card_details = CardDetails.ADAPTER.decode(reader)
              9 -> emv_application_info = EmvApplicationInfo.ADAPTER.decode(reader)
              10 -> payment_flow_start_time = ProtoAdapter.INT64.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          return Result(
            outcome = outcome,
            final_amount = final_amount,
            retrieval_reference_number = retrieval_reference_number,
            merchant_id = merchant_id,
            terminal_id = terminal_id,
            authorization_id = authorization_id,
            authorization_code = authorization_code,
            card_details = card_details,
            emv_application_info = emv_application_info,
            payment_flow_start_time = payment_flow_start_time,
            unknownFields = unknownFields
          )
        }

        // Redacts the three nested messages through their own adapters and drops unknownFields.
        // The identifier strings and payment_flow_start_time are copied unchanged.
        override fun redact(`value`: Result): Result = value.copy(
          final_amount = value.final_amount?.let(Amount.ADAPTER::redact),
          card_details = value.card_details?.let(CardDetails.ADAPTER::redact),
          emv_application_info = value.emv_application_info?.let(EmvApplicationInfo.ADAPTER::redact),
          unknownFields = ByteString.EMPTY
        )
      }
    }
  }

  /**
   * Why a payment failed: reason has no presence, while message is nullable and is written
   * whenever non-null.
   */
  class FailureResult(
    reason: FailureReason = FailureReason.FAILURE_REASON_UNSPECIFIED,
    message: String? = null,
    unknownFields: ByteString = ByteString.EMPTY
  ) : Message<FailureResult, Nothing>(ADAPTER, unknownFields) {
    @field:WireField(
      tag = 1,
      adapter = "com.melvavik.cloud.payments.client.api.v1.PosPayment${'$'}FailureResult${'$'}FailureReason#ADAPTER",
      label = WireField.Label.OMIT_IDENTITY,
      schemaIndex = 0
    )
    /**
     * FAILURE_REASON_UNSPECIFIED is the omitted default; an unknown number on decode leaves reason
     * unchanged.
     */
    val reason: FailureReason = reason

    @field:WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      schemaIndex = 1
    )
    val message: String? = message

    @Deprecated(level = DeprecationLevel.HIDDEN, message="Shouldn't be used in Kotlin")
    public override fun newBuilder(): Nothing = throw
        AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is FailureResult) return false
      if (unknownFields != other.unknownFields) return false
      if (reason != other.reason) return false
      if (message != other.message) return false
      return true
    }

    override fun hashCode(): Int {
      var result = super.hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + reason.hashCode()
        result = result * 37 + (message?.hashCode() ?: 0)
        super.hashCode = result
      }
      return result
    }

    override fun toString(): String {
      val result = mutableListOf<String>()
      result += """reason=$reason"""
      if (message != null) result += """message=${sanitize(message)}"""
      return result.joinToString(prefix = "FailureResult{", separator = ", ", postfix = "}")
    }

    fun copy(
      reason: FailureReason = this.reason,
      message: String? = this.message,
      unknownFields: ByteString = this.unknownFields
    ): FailureResult = FailureResult(reason, message, unknownFields)

    /**
     * Values run 0 to 4 in declaration order, so ordinal and value agree here.
     */
    enum class FailureReason(
      override val `value`: Int
    ) : WireEnum {
      FAILURE_REASON_UNSPECIFIED(0),
      CANCELLED(1),
      TIMEOUT(2),
      DECLINE(3),
      ERROR(4);

      companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<FailureReason> = object : EnumAdapter<FailureReason>(
            FailureReason::class,
            Syntax.PROTO_3,
            FAILURE_REASON_UNSPECIFIED
        ) {
          override fun fromValue(`value`: Int): FailureReason? = FailureReason.fromValue(value)
        }

        /**
         * Numbers 0 to 4 map to constants. Anything else, such as 5, gives null, and the enum
         * adapter turns that into an exception during decode.
         */
        @JvmStatic
        fun fromValue(`value`: Int): FailureReason? = when (value) {
          0 -> FAILURE_REASON_UNSPECIFIED
          1 -> CANCELLED
          2 -> TIMEOUT
          3 -> DECLINE
          4 -> ERROR
          else -> null
        }
      }
    }

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<FailureResult> = object : ProtoAdapter<FailureResult>(
        FieldEncoding.LENGTH_DELIMITED, 
        FailureResult::class, 
        "type.googleapis.com/com.melvavik.cloud.payments.client.api.v1.PosPayment.FailureResult", 
        PROTO_3, 
        null, 
        "com/melvavik/cloud/payments/client/api/v1/payment.proto"
      ) {
        // An UNSPECIFIED reason and a null message add nothing. An empty non-null message still
        // adds two bytes: one for the tag and one for the zero length.
        override fun encodedSize(`value`: FailureResult): Int {
          var size = value.unknownFields.size
          if (value.reason != FailureReason.FAILURE_REASON_UNSPECIFIED)
              size += FailureReason.ADAPTER.encodedSizeWithTag(1, value.reason)
          size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.message)
          return size
        }

        // reason is written only when specified, message whenever non-null, and then the preserved
        // unknown bytes.
        override fun encode(writer: ProtoWriter, `value`: FailureResult) {
          if (value.reason != FailureReason.FAILURE_REASON_UNSPECIFIED)
              FailureReason.ADAPTER.encodeWithTag(writer, 1, value.reason)
          ProtoAdapter.STRING.encodeWithTag(writer, 2, value.message)
          writer.writeBytes(value.unknownFields)
        }

        // Reverse order of the forward encode, so the final bytes come out the same.
        override fun encode(writer: ReverseProtoWriter, `value`: FailureResult) {
          writer.writeBytes(value.unknownFields)
          ProtoAdapter.STRING.encodeWithTag(writer, 2, value.message)
          if (value.reason != FailureReason.FAILURE_REASON_UNSPECIFIED)
              FailureReason.ADAPTER.encodeWithTag(writer, 1, value.reason)
        }

        // Both fields start at their defaults. A repeated tag keeps the last value, and unhandled
        // tags go to unknownFields.
        override fun decode(reader: ProtoReader): FailureResult {
          var reason: FailureReason = FailureReason.FAILURE_REASON_UNSPECIFIED
          var message: String? = null
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              // An unrecognised reason number is stored as a varint unknown field under tag 1, so
              // it is written again when this FailureResult is re-encoded.
              1 -> try {
                reason = FailureReason.ADAPTER.decode(reader)
              } catch (e: EnumConstantNotFoundException) {
                reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
              }
              2 -> message = ProtoAdapter.STRING.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          return FailureResult(
            reason = reason,
            message = message,
            unknownFields = unknownFields
          )
        }

        // There are no nested messages, so only unknownFields is cleared.
        override fun redact(`value`: FailureResult): FailureResult = value.copy(
          unknownFields = ByteString.EMPTY
        )
      }
    }
  }

  /**
   * Top-level payment state. Only STATUS_UNSPECIFIED is omitted when a PosPayment is encoded.
   */
  enum class Status(
    override val `value`: Int
  ) : WireEnum {
    STATUS_UNSPECIFIED(0),
    PENDING(1),
    SUCCESSFUL(2),
    FAILED(3);

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<Status> = object : EnumAdapter<Status>(
          Status::class,
          Syntax.PROTO_3,
          STATUS_UNSPECIFIED
      ) {
        override fun fromValue(`value`: Int): Status? = Status.fromValue(value)
      }

      /**
       * Returns null for anything outside 0 to 3, e.g. 4, which makes the adapter throw inside
       * PosPayment's decode.
       */
      @JvmStatic
      fun fromValue(`value`: Int): Status? = when (value) {
        0 -> STATUS_UNSPECIFIED
        1 -> PENDING
        2 -> SUCCESSFUL
        3 -> FAILED
        else -> null
      }
    }
  }

  /**
   * Cancellation progress. The field that uses it is nullable, so UNSPECIFIED and absent stay
   * distinct.
   */
  enum class CancelStatus(
    override val `value`: Int
  ) : WireEnum {
    CANCEL_STATUS_UNSPECIFIED(0),
    REQUESTED(1),
    SUCCESS(2),
    FAILED_UNABLE_TO_CANCEL(3);

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<CancelStatus> = object : EnumAdapter<CancelStatus>(
          CancelStatus::class,
          Syntax.PROTO_3,
          CANCEL_STATUS_UNSPECIFIED
      ) {
        override fun fromValue(`value`: Int): CancelStatus? = CancelStatus.fromValue(value)
      }

      /**
       * Returns null for anything outside 0 to 3; the caught exception keeps the raw number as an
       * unknown field.
       */
      @JvmStatic
      fun fromValue(`value`: Int): CancelStatus? = when (value) {
        0 -> CANCEL_STATUS_UNSPECIFIED
        1 -> REQUESTED
        2 -> SUCCESS
        3 -> FAILED_UNABLE_TO_CANCEL
        else -> null
      }
    }
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<PosPayment> = object : ProtoAdapter<PosPayment>(
      FieldEncoding.LENGTH_DELIMITED, 
      PosPayment::class, 
      "type.googleapis.com/com.melvavik.cloud.payments.client.api.v1.PosPayment", 
      PROTO_3, 
      null, 
      "com/melvavik/cloud/payments/client/api/v1/payment.proto"
    ) {
      // A separate lazily built map adapter from Flow's, used for tag 10 in size, both encodes and
      // decode.
      private val metadataAdapter: ProtoAdapter<Map<String, String>> by
          lazy { ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, ProtoAdapter.STRING) }

      // Tags 1 to 6 are guarded by identity checks. Tags 7 to 12 rely on encodedSizeWithTag
      // returning 0 for null, and on the map adapter adding nothing for an empty map. The total
      // must equal what the encode overloads write, because it becomes the length prefix when a
      // PosPayment is embedded.
      override fun encodedSize(`value`: PosPayment): Int {
        var size = value.unknownFields.size
        if (value.uuid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.uuid)
        if (value.request_uuid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2,
            value.request_uuid)
        if (value.status != Status.STATUS_UNSPECIFIED) size +=
            Status.ADAPTER.encodedSizeWithTag(3, value.status)
        if (value.amount != null) size += Amount.ADAPTER.encodedSizeWithTag(4, value.amount)
        if (value.pos_terminal_link != null) size +=
            PosTerminalLink.ADAPTER.encodedSizeWithTag(5, value.pos_terminal_link)
        if (value.request_options != null) size +=
            Options.ADAPTER.encodedSizeWithTag(6, value.request_options)
        size += Flow.ADAPTER.encodedSizeWithTag(7, value.flow)
        size += CancelStatus.ADAPTER.encodedSizeWithTag(8, value.cancel_status)
        size += Result.ADAPTER.encodedSizeWithTag(9, value.result)
        size += metadataAdapter.encodedSizeWithTag(10, value.metadata)
        size += Amount.ADAPTER.encodedSizeWithTag(11, value.tip_amount)
        size += FailureResult.ADAPTER.encodedSizeWithTag(12, value.failure_result)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: PosPayment) {
        if (value.uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.uuid)
        if (value.request_uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 2,
            value.request_uuid)
        if (value.status != Status.STATUS_UNSPECIFIED) Status.ADAPTER.encodeWithTag(writer, 3,
            value.status)
        if (value.amount != null) Amount.ADAPTER.encodeWithTag(writer, 4, value.amount)
        if (value.pos_terminal_link != null) PosTerminalLink.ADAPTER.encodeWithTag(writer, 5,
            value.pos_terminal_link)
        if (value.request_options != null) Options.ADAPTER.encodeWithTag(writer, 6,
            value.request_options)
        // No guard is needed: encodeWithTag writes nothing for null, so each of these six fields
        // appears exactly when non-null.
        Flow.ADAPTER.encodeWithTag(writer, 7, value.flow)
        CancelStatus.ADAPTER.encodeWithTag(writer, 8, value.cancel_status)
        Result.ADAPTER.encodeWithTag(writer, 9, value.result)
        metadataAdapter.encodeWithTag(writer, 10, value.metadata)
        Amount.ADAPTER.encodeWithTag(writer, 11, value.tip_amount)
        FailureResult.ADAPTER.encodeWithTag(writer, 12, value.failure_result)
        writer.writeBytes(value.unknownFields)
      }

      // Calls run from unknown bytes down to tag 1 because the reverse writer prepends, giving the
      // same ascending layout as the forward encode.
      override fun encode(writer: ReverseProtoWriter, `value`: PosPayment) {
        writer.writeBytes(value.unknownFields)
        FailureResult.ADAPTER.encodeWithTag(writer, 12, value.failure_result)
        Amount.ADAPTER.encodeWithTag(writer, 11, value.tip_amount)
        metadataAdapter.encodeWithTag(writer, 10, value.metadata)
        Result.ADAPTER.encodeWithTag(writer, 9, value.result)
        CancelStatus.ADAPTER.encodeWithTag(writer, 8, value.cancel_status)
        Flow.ADAPTER.encodeWithTag(writer, 7, value.flow)
        if (value.request_options != null) Options.ADAPTER.encodeWithTag(writer, 6,
            value.request_options)
        if (value.pos_terminal_link != null) PosTerminalLink.ADAPTER.encodeWithTag(writer, 5,
            value.pos_terminal_link)
        if (value.amount != null) Amount.ADAPTER.encodeWithTag(writer, 4, value.amount)
        if (value.status != Status.STATUS_UNSPECIFIED) Status.ADAPTER.encodeWithTag(writer, 3,
            value.status)
        if (value.request_uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 2,
            value.request_uuid)
        if (value.uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.uuid)
      }

      // Collects each tag into a local typed like its property, then builds the payment once at
      // the end. A repeated scalar or message tag keeps only its last occurrence.
      override fun decode(reader: ProtoReader): PosPayment {
        var uuid: String = ""
        var request_uuid: String = ""
        var status: Status = Status.STATUS_UNSPECIFIED
        var amount: Amount? = null
        var pos_terminal_link: PosTerminalLink? = null
        var request_options: PosPaymentRequest.Options? = null
        var flow: Flow? = null
        var cancel_status: CancelStatus? = null
        var result: Result? = null
        var tip_amount: Amount? = null
        var failure_result: FailureResult? = null
        val metadata = mutableMapOf<String, String>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> uuid = ProtoAdapter.STRING.decode(reader)
            2 -> request_uuid = ProtoAdapter.STRING.decode(reader)
            // An unknown status number such as 7 is re-recorded as a varint unknown field under
            // tag 3, and status keeps its earlier value. Re-encoding the decoded payment still
            // emits that number, after all known fields.
            3 -> try {
              status = Status.ADAPTER.decode(reader)
            } catch (e: EnumConstantNotFoundException) {
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            4 -> amount = Amount.ADAPTER.decode(reader)
            5 -> pos_terminal_link = PosTerminalLink.ADAPTER.decode(reader)
            6 -> request_options = Options.ADAPTER.decode(reader)
            7 -> flow = Flow.ADAPTER.decode(reader)
            // Same recovery as tag 3. cancel_status stays null, or keeps an earlier value, rather
            // than becoming CANCEL_STATUS_UNSPECIFIED.
            8 -> try {
              cancel_status = CancelStatus.ADAPTER.decode(reader)
            } catch (e: EnumConstantNotFoundException) {
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            9 -> result = Result.ADAPTER.decode(reader)
            // Each map record decodes to a single entry and is merged in, so later records with
            // the same key win.
            10 -> metadata.putAll(metadataAdapter.decode(reader))
            11 -> tip_amount = Amount.ADAPTER.decode(reader)
            12 -> failure_result = FailureResult.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return PosPayment(
          uuid = uuid,
          request_uuid = request_uuid,
          status = status,
          amount = amount,
          pos_terminal_link = pos_terminal_link,
          request_options = request_options,
          flow = flow,
          cancel_status = cancel_status,
          result = result,
          metadata = metadata,
          tip_amount = tip_amount,
          failure_result = failure_result,
          unknownFields = unknownFields
        )
      }

      // Redacts every nested message field through its own adapter and drops unknownFields. uuid,
      // request_uuid, status, cancel_status and metadata are copied unchanged, since none of them
      // is a message.
      override fun redact(`value`: PosPayment): PosPayment = value.copy(
        amount = value.amount?.let(Amount.ADAPTER::redact),
        pos_terminal_link = value.pos_terminal_link?.let(PosTerminalLink.ADAPTER::redact),
        request_options = value.request_options?.let(Options.ADAPTER::redact),
        flow = value.flow?.let(Flow.ADAPTER::redact),
        result = value.result?.let(Result.ADAPTER::redact),
        tip_amount = value.tip_amount?.let(Amount.ADAPTER::redact),
        failure_result = value.failure_result?.let(FailureResult.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
