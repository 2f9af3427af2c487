/*
 * Models a protobuf message whose only known field is an optional receipt-printing task, and
 * converts it to and from bytes through the companion ADAPTER. Decoding keeps tag 1 and stores
 * every other tag's raw bytes in unknownFields, which both encoders write back out after field 1,
 * so fields this class does not know survive a round trip. Equality, hashing and text output use
 * the field plus those unknown bytes. copy and redact build new instances instead of changing this
 * one.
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
import kotlin.DeprecationLevel
import okio.ByteString

/**
 * The field belongs to the task_ref oneof, so null means no task is set, not an empty receipt
 * task.
 */
public class TaskReference(
  @field:WireField(
    tag = 1,
    adapter = "com.melvavik.cloud.payments.client.api.v1.TaskDefinitions${'$'}PrintTransactionReceipt#ADAPTER",
    oneofName = "task_ref",
    jsonName = "printTransactionReceipt",
    schemaIndex = 0,
  )
  public val print_transaction_receipt: TaskDefinitions.PrintTransactionReceipt? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<TaskReference, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Always throws, and is hidden from Kotlin callers; use copy to derive a changed instance.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is TaskReference) return false
    // Two instances with the same receipt but different unknown bytes are not equal.
    if (unknownFields != other.unknownFields) return false
    if (print_transaction_receipt != other.print_transaction_receipt) return false
    return true
  }

  public override fun hashCode(): Int {
    var result = super.hashCode
    // The hash is cached in super.hashCode, with 0 meaning not yet computed; a real hash of 0 is
    // recomputed on each call. With a null receipt the result is unknownFields.hashCode() * 37.
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (print_transaction_receipt?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // An absent receipt prints as TaskReference{}.
    if (print_transaction_receipt != null)
        result += """print_transaction_receipt=$print_transaction_receipt"""
    return result.joinToString(prefix = "TaskReference{", separator = ", ", postfix = "}")
  }

  public fun copy(print_transaction_receipt: TaskDefinitions.PrintTransactionReceipt? = this.print_transaction_receipt, unknownFields: ByteString = this.unknownFields): TaskReference
      = TaskReference(print_transaction_receipt, unknownFields)

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<TaskReference> = object : ProtoAdapter<TaskReference>(
      FieldEncoding.LENGTH_DELIMITED, 
      TaskReference::class, 
      "type.googleapis.com/com.melvavik.cloud.payments.client.api.v1.TaskReference", 
      Syntax.PROTO_3, 
      null, 
      "com/melvavik/cloud/payments/client/api/v1/tasks.proto"
    ) {
      public override fun encodedSize(`value`: TaskReference): Int {
        // Wire's encodedSizeWithTag counts nothing for a null value, so an empty message costs
        // only its unknown bytes.
        var size = value.unknownFields.size
        size += TaskDefinitions.PrintTransactionReceipt.ADAPTER.encodedSizeWithTag(1,
            value.print_transaction_receipt)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: TaskReference) {
        TaskDefinitions.PrintTransactionReceipt.ADAPTER.encodeWithTag(writer, 1,
            value.print_transaction_receipt)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`: TaskReference) {
        // ReverseProtoWriter builds output back to front, so writing unknownFields first puts them
        // last, matching the forward encoder.
        writer.writeBytes(value.unknownFields)
        TaskDefinitions.PrintTransactionReceipt.ADAPTER.encodeWithTag(writer, 1,
            value.print_transaction_receipt)
      }

      public override fun decode(reader: ProtoReader): TaskReference {
        var print_transaction_receipt: TaskDefinitions.PrintTransactionReceipt? = null
        // forEachTag returns the bytes gathered by readUnknownField.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If tag 1 appears more than once, the later value replaces the earlier one.
            1 -> print_transaction_receipt = TaskDefinitions.PrintTransactionReceipt.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return TaskReference(
          print_transaction_receipt = print_transaction_receipt,
          unknownFields = unknownFields
        )
      }

      // Drops unknown bytes and redacts the nested receipt through its own adapter; a null receipt
      // stays null.
      public override fun redact(`value`: TaskReference): TaskReference = value.copy(
        print_transaction_receipt = value.print_transaction_receipt?.let(TaskDefinitions.PrintTransactionReceipt.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
