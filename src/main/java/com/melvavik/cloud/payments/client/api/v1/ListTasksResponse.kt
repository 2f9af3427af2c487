/*
 * A protobuf message holding a repeated list of task execution summaries, together with the
 * adapter that encodes, decodes and redacts it. The constructor keeps the tasks and any unknown
 * fields, and equality, hashing and the string form all derive from both. The companion ADAPTER is
 * what readers and writers use, and decode builds instances through the same constructor. Fields
 * this schema does not know survive a decode-encode round trip as unknownFields.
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

public class ListTasksResponse(
  tasks: List<TaskExecutionSummary> = emptyList(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ListTasksResponse, Nothing>(ADAPTER, unknownFields) {
  @field:WireField(
    tag = 1,
    adapter = "com.melvavik.cloud.payments.client.api.v1.TaskExecutionSummary#ADAPTER",
    label = WireField.Label.REPEATED,
    schemaIndex = 0,
  )
  public val tasks: List<TaskExecutionSummary> = immutableCopyOf("tasks", tasks)

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Always throws; use copy to derive a changed message.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  override public fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ListTasksResponse) return false
    // Two messages with equal tasks but different unknown fields are not equal.
    if (unknownFields != other.unknownFields) return false
    if (tasks != other.tasks) return false
    return true
  }

  override public fun hashCode(): Int {
    // The inherited hashCode field caches the result, with 0 meaning not yet computed. A hash that
    // truly comes out as 0 is therefore recomputed on every call. The formula is
    // unknownFields.hashCode() * 37 + tasks.hashCode().
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + tasks.hashCode()
      hashCode = result
    }
    return result
  }

  override public fun toString(): String {
    val result = mutableListOf<String>()
    // An empty task list is left out, so an empty message prints as ListTasksResponse{}.
    if (tasks.isNotEmpty()) result += """tasks=$tasks"""
    return result.joinToString(prefix = "ListTasksResponse{", separator = ", ", postfix =
        "}")
  }

  public fun copy(tasks: List<TaskExecutionSummary> = this.tasks, unknownFields:
      ByteString = this.unknownFields): ListTasksResponse =
      ListTasksResponse(tasks, unknownFields)

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<ListTasksResponse> = object :
        ProtoAdapter<ListTasksResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      ListTasksResponse::class, 
      "type.googleapis.com/com.melvavik.cloud.payments.client.api.v1.ListTasksResponse", 
      Syntax.PROTO_3, 
      null, 
      "com/melvavik/cloud/payments/client/api/v1/taskss.proto"
    ) {
      override fun encodedSize(`value`: ListTasksResponse): Int {
        // The size is the unknown-field bytes plus each task's tagged, length-prefixed encoding;
        // it must match what both encode overloads write.
        var size = value.unknownFields.size
        size += TaskExecutionSummary.ADAPTER.asRepeated().encodedSizeWithTag(1, value.tasks)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: ListTasksResponse) {
        TaskExecutionSummary.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.tasks)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end, so writing unknownFields first gives the
      // same byte order as the forward encode: tasks first, then unknown fields.
      override fun encode(writer: ReverseProtoWriter, `value`: ListTasksResponse) {
        writer.writeBytes(value.unknownFields)
        TaskExecutionSummary.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.tasks)
      }

      override fun decode(reader: ProtoReader): ListTasksResponse {
        val tasks = mutableListOf<TaskExecutionSummary>()
        // Tag 1 may repeat, and each occurrence adds one task in order. Every other tag is kept,
        // and forEachTag returns those bytes as the unknown fields.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> tasks.add(TaskExecutionSummary.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return ListTasksResponse(
          tasks = tasks,
          unknownFields = unknownFields
        )
      }

      // Each task is redacted by its own adapter, and unknown fields are dropped because their
      // content cannot be inspected.
      override fun redact(`value`: ListTasksResponse): ListTasksResponse =
          value.copy(
        tasks = value.tasks.redactElements(TaskExecutionSummary.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
