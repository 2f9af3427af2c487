/*
 * Protobuf messages for task definitions. TaskDefinitions declares no fields of its own, and
 * PrintTransactionReceipt carries a transaction reference string and an optional reprint flag.
 * Each class has a companion ADAPTER that sizes, encodes, decodes and redacts it. Any tag a reader
 * does not recognise is kept in unknownFields and written back out, so data passes through
 * unchanged. Instances are immutable, and copy is the only way to derive a changed one.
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
import kotlin.Deprecated
import kotlin.DeprecationLevel
import okio.ByteString

/**
 * Has no declared fields, so its whole content is whatever unknown fields were read. An instance
 * built with defaults encodes to zero bytes.
 */
class TaskDefinitions(
  unknownFields: ByteString = ByteString.EMPTY
) : Message<TaskDefinitions, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN
  )
  /**
   * Always throws AssertionError and is hidden from Kotlin callers, so use copy to derive modified
   * instances.
   */
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is TaskDefinitions) return false
    // Two instances are equal only when their retained unknown bytes match exactly, because there
    // is nothing else to compare.
    return unknownFields == other.unknownFields
  }

  override fun hashCode(): Int = unknownFields.hashCode()

  override fun toString(): String = "TaskDefinitions{}"

  fun copy(unknownFields: ByteString = this.unknownFields): TaskDefinitions =
      TaskDefinitions(unknownFields)

  /**
   * An empty pos_transaction_reference counts as absent and is not written. A null reprint means
   * unset, which is kept apart from an explicit false.
   */
  class PrintTransactionReceipt(
    @field:WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "posTransactionReference",
      schemaIndex = 0
    )
    val pos_transaction_reference: String = "",
    @field:WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      schemaIndex = 1
    )
    val reprint: Boolean? = null,
    unknownFields: ByteString = ByteString.EMPTY
  ) : Message<PrintTransactionReceipt, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
      message = "Shouldn't be used in Kotlin",
      level = DeprecationLevel.HIDDEN
    )
    override fun newBuilder(): Nothing = throw
        AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is PrintTransactionReceipt) return false
      return unknownFields == other.unknownFields
          && pos_transaction_reference == other.pos_transaction_reference
          && reprint == other.reprint
    }

    // Caches the result in super.hashCode, with 0 meaning not yet computed. The value is
    // unknownFields hash * 37 + reference hash, then * 37 + (reprint hash or 0 when null). A
    // result that really is 0 is recomputed on every call.
    override fun hashCode(): Int {
      var result = super.hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + pos_transaction_reference.hashCode()
        result = result * 37 + (reprint?.hashCode() ?: 0)
        super.hashCode = result
      }
      return result
    }

    override fun toString(): String {
      val result = mutableListOf<String>()
      // The reference is always listed, even when empty, and goes through sanitize. reprint
      // appears only when it is non-null, so an unset flag produces
      // "PrintTransactionReceipt{pos_transaction_reference=...}".
      result += """pos_transaction_reference=${sanitize(pos_transaction_reference)}"""
      if (reprint != null) result += """reprint=$reprint"""
      return result.joinToString(prefix = "PrintTransactionReceipt{", separator = ", ", postfix =
          "}")
    }

    fun copy(
      pos_transaction_reference: String = this.pos_transaction_reference,
      reprint: Boolean? = this.reprint,
      unknownFields: ByteString = this.unknownFields
    ): PrintTransactionReceipt = PrintTransactionReceipt(pos_transaction_reference, reprint,
        unknownFields)

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<PrintTransactionReceipt> = object :
          ProtoAdapter<PrintTransactionReceipt>(
        FieldEncoding.LENGTH_DELIMITED, 
        PrintTransactionReceipt::class, 
        "type.googleapis.com/com.melvavik.cloud.payments.client.api.v1.TaskDefinitions.PrintTransactionReceipt", 
        PROTO_3, 
        null, 
        "com/melvavik/cloud/payments/client/api/v1/task_defs.proto"
      ) {
        // Must agree byte for byte with encode. Both skip an empty reference, and a null reprint
        // adds no size.
        override fun encodedSize(value: PrintTransactionReceipt): Int {
          var size = value.unknownFields.size
          if (value.pos_transaction_reference != "") size +=
              ProtoAdapter.STRING.encodedSizeWithTag(1, value.pos_transaction_reference)
          size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.reprint)
          return size
        }

        override fun encode(writer: ProtoWriter, value: PrintTransactionReceipt) {
          if (value.pos_transaction_reference != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
              value.pos_transaction_reference)
          ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.reprint)
          writer.writeBytes(value.unknownFields)
        }

        // ReverseProtoWriter builds output from the end backwards, so fields go in opposite order:
        // unknown bytes, then tag 2, then tag 1. The resulting bytes match the forward encode.
        override fun encode(writer: ReverseProtoWriter, value: PrintTransactionReceipt) {
          writer.writeBytes(value.unknownFields)
          ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.reprint)
          if (value.pos_transaction_reference != "") ProtoAdapter.STRING.encodeWithTag(writer, 1,
              value.pos_transaction_reference)
        }

        // A missing tag 1 leaves "", and a missing tag 2 leaves reprint null. If a tag repeats,
        // the last value read wins. Any other tag is kept as unknown bytes for re-encoding.
        override fun decode(reader: ProtoReader): PrintTransactionReceipt {
          var pos_transaction_reference: String = ""
          var reprint: Boolean? = null
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> pos_transaction_reference = ProtoAdapter.STRING.decode(reader)
              2 -> reprint = ProtoAdapter.BOOL.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          return PrintTransactionReceipt(
            pos_transaction_reference = pos_transaction_reference,
            reprint = reprint,
            unknownFields = unknownFields
          )
        }

        // Only drops unknown fields, so the transaction reference and reprint flag survive
        // redaction.
        override fun redact(value: PrintTransactionReceipt): PrintTransactionReceipt =
            value.copy(unknownFields = ByteString.EMPTY)
      }

      private const val serialVersionUID: Long = 0L
    }
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<TaskDefinitions> = object : ProtoAdapter<TaskDefinitions>(
      FieldEncoding.LENGTH_DELIMITED, 
      TaskDefinitions::class, 
      "type.googleapis.com/com.melvavik.cloud.payments.client.api.v1.TaskDefinitions", 
      PROTO_3, 
      null, 
      "com/melvavik/cloud/payments/client/api/v1/task_defs.proto"
    ) {
      // Size is just the retained unknown bytes, because no declared field contributes.
      override fun encodedSize(value: TaskDefinitions): Int {
        var size = value.unknownFields.size
        return size
      }

      override fun encode(writer: ProtoWriter, value: TaskDefinitions) {
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: TaskDefinitions) {
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): TaskDefinitions {
        // Every tag is treated as unknown, so all bytes read are retained in the new instance.
        val unknownFields = reader.forEachTag(reader::readUnknownField)
        return TaskDefinitions(
          unknownFields = unknownFields
        )
      }

      // Redaction clears the only content, leaving an instance that encodes to zero bytes.
      override fun redact(value: TaskDefinitions): TaskDefinitions = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
