/*
 * Defines an immutable proto3 summary of one task execution (identifiers, task name, status, three
 * timestamps and a version) with a ProtoAdapter that converts instances to and from wire bytes.
 * Decoding fills local defaults tag by tag and builds the message once at the end. Encoding writes
 * only fields that differ from their defaults, and encodedSize applies the same conditions as both
 * encode methods so the length prefix matches the bytes. Bytes under unrecognised tags are kept in
 * unknownFields, count in equality and hashing, and are written back on encode, so a round-trip
 * keeps them.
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
import com.squareup.wire.`internal`.sanitize
import java.time.Instant
import okio.ByteString

/**
 * The constructor defaults match decode's starting values, so an instance built with no arguments
 * encodes to zero bytes.
 */
class TaskExecutionSummary(
  uuid: String = "",
  request_uuid: String = "",
  task_name: String = "",
  status: TaskExecution.Status = TaskExecution.Status.STATUS_UNSPECIFIED,
  requested_at: Instant? = null,
  started_at: Instant? = null,
  last_updated_at: Instant? = null,
  version: Int? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<TaskExecutionSummary, Nothing>(ADAPTER, unknownFields) {
  /**
   * OMIT_IDENTITY means an empty string is never written, so an empty uuid and an absent one both
   * decode to "".
   */
  @field:WireField(
    tag = 1,
    schemaIndex = 0,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
  )
  val uuid: String = uuid

  @field:WireField(
    tag = 2,
    schemaIndex = 1,
    jsonName = "requestUuid",
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
  )
  val request_uuid: String = request_uuid

  @field:WireField(
    tag = 3,
    schemaIndex = 2,
    jsonName = "taskName",
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
  )
  val task_name: String = task_name

  /**
   * STATUS_UNSPECIFIED is the identity value here: it is skipped on encode and is what decode
   * returns when tag 4 is missing.
   */
  @field:WireField(
    tag = 4,
    schemaIndex = 3,
    adapter = "com.melvavik.cloud.payments.client.api.v1.TaskExecution${'$'}Status#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
  )
  val status: TaskExecution.Status = status

  /**
   * Although labelled OMIT_IDENTITY, this field is skipped on encode only when null; any non-null
   * Instant, even the epoch, is written.
   */
  @field:WireField(
    tag = 5,
    schemaIndex = 4,
    jsonName = "requestedAt",
    adapter = "com.squareup.wire.ProtoAdapter#INSTANT",
    label = WireField.Label.OMIT_IDENTITY,
  )
  val requested_at: Instant? = requested_at

  /**
   * Without an identity label, presence is carried by null: encodeWithTag writes nothing for null,
   * and any non-null value is written.
   */
  @field:WireField(
    tag = 6,
    schemaIndex = 5,
    jsonName = "startedAt",
    adapter = "com.squareup.wire.ProtoAdapter#INSTANT",
  )
  val started_at: Instant? = started_at

  @field:WireField(
    tag = 7,
    schemaIndex = 6,
    jsonName = "lastUpdatedAt",
    adapter = "com.squareup.wire.ProtoAdapter#INSTANT",
  )
  val last_updated_at: Instant? = last_updated_at

  /**
   * Because version is nullable, 0 is still written and decodes back as 0, while null means the
   * field was absent.
   */
  @field:WireField(
    tag = 8,
    schemaIndex = 7,
    adapter = "com.squareup.wire.ProtoAdapter#INT32",
  )
  val version: Int? = version

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Always throws AssertionError; build changed values with copy instead.
   */
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  /**
   * unknownFields are compared too, so two messages with equal known fields but different
   * unrecognised bytes are not equal.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is TaskExecutionSummary) return false
    if (unknownFields != other.unknownFields) return false
    if (uuid != other.uuid) return false
    if (request_uuid != other.request_uuid) return false
    if (task_name != other.task_name) return false
    if (status != other.status) return false
    if (requested_at != other.requested_at) return false
    if (started_at != other.started_at) return false
    if (last_updated_at != other.last_updated_at) return false
    if (version != other.version) return false
    return true
  }

  override fun hashCode(): Int {
    // Caches the result in the inherited hashCode field, where 0 means not yet computed; a hash
    // that really is 0 is recomputed on every call. Each field folds in as result * 37 +
    // fieldHash, with 0 for a null field, so with every field empty or null the final value
    // depends only on unknownFields, status and the string hashes.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + uuid.hashCode()
      result = result * 37 + request_uuid.hashCode()
      result = result * 37 + task_name.hashCode()
      result = result * 37 + status.hashCode()
      result = result * 37 + (requested_at?.hashCode() ?: 0)
      result = result * 37 + (started_at?.hashCode() ?: 0)
      result = result * 37 + (last_updated_at?.hashCode() ?: 0)
      result = result * 37 + (version?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    // Strings go through sanitize, and null optional fields are left out. For example, only uuid
    // "a" set gives TaskExecutionSummary{uuid=a, request_uuid=, task_name=,
    // status=STATUS_UNSPECIFIED}.
    val result = mutableListOf<String>()
    result += """uuid=${sanitize(uuid)}"""
    result += """request_uuid=${sanitize(request_uuid)}"""
    result += """task_name=${sanitize(task_name)}"""
    result += """status=$status"""
    if (requested_at != null) result += """requested_at=$requested_at"""
    if (started_at != null) result += """started_at=$started_at"""
    if (last_updated_at != null) result += """last_updated_at=$last_updated_at"""
    if (version != null) result += """version=$version"""
    return result.joinToString(prefix = "TaskExecutionSummary{", separator = ", ", postfix = "}")
  }

  /**
   * unknownFields are carried over unless overridden, so a copy re-encodes the same unrecognised
   * bytes.
   */
  fun copy(
    uuid: String = this.uuid,
    request_uuid: String = this.request_uuid,
    task_name: String = this.task_name,
    status: TaskExecution.Status = this.status,
    requested_at: Instant? = this.requested_at,
    started_at: Instant? = this.started_at,
    last_updated_at: Instant? = this.last_updated_at,
    version: Int? = this.version,
    unknownFields: ByteString = this.unknownFields,
  ): TaskExecutionSummary = TaskExecutionSummary(uuid, request_uuid, task_name, status, requested_at,
      started_at, last_updated_at, version, unknownFields)

  companion object {
    // The type URL identifies this message when packed into a google.protobuf.Any, and
    // LENGTH_DELIMITED is the encoding used when it is nested in another message.
    @JvmField
    val ADAPTER: ProtoAdapter<TaskExecutionSummary> = object : ProtoAdapter<TaskExecutionSummary>(
      FieldEncoding.LENGTH_DELIMITED,
      TaskExecutionSummary::class,
      "type.googleapis.com/com.melvavik.cloud.payments.client.api.v1.TaskExecutionSummary",
      Syntax.PROTO_3,
      null,
      "com/melvavik/cloud/payments/client/api/v1/tasks.proto"
    ) {
      // Must skip exactly the fields both encode methods skip; a mismatch gives a wrong length
      // prefix when this message is nested. Fields 6–8 add 0 when null.
      override fun encodedSize(value: TaskExecutionSummary): Int {
        var size = value.unknownFields.size
        if (value.uuid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.uuid)
        if (value.request_uuid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2,
            value.request_uuid)
        if (value.task_name != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.task_name)
        if (value.status != TaskExecution.Status.STATUS_UNSPECIFIED) size +=
            TaskExecution.Status.ADAPTER.encodedSizeWithTag(4, value.status)
        if (value.requested_at != null) size +=
            ProtoAdapter.INSTANT.encodedSizeWithTag(5, value.requested_at)
        size += ProtoAdapter.INSTANT.encodedSizeWithTag(6, value.started_at)
        size += ProtoAdapter.INSTANT.encodedSizeWithTag(7, value.last_updated_at)
        size += ProtoAdapter.INT32.encodedSizeWithTag(8, value.version)
        return size
      }

      // Writes tags in ascending order, then the preserved unknown bytes.
      override fun encode(writer: ProtoWriter, value: TaskExecutionSummary) {
        if (value.uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.uuid)
        if (value.request_uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.request_uuid)
        if (value.task_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.task_name)
        if (value.status != TaskExecution.Status.STATUS_UNSPECIFIED)
            TaskExecution.Status.ADAPTER.encodeWithTag(writer, 4, value.status)
        if (value.requested_at != null) ProtoAdapter.INSTANT.encodeWithTag(writer, 5,
            value.requested_at)
        ProtoAdapter.INSTANT.encodeWithTag(writer, 6, value.started_at)
        ProtoAdapter.INSTANT.encodeWithTag(writer, 7, value.last_updated_at)
        ProtoAdapter.INT32.encodeWithTag(writer, 8, value.version)
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter builds its output from the end, so the steps run in the opposite order
      // (unknown bytes first, tag 1 last) to produce the same byte order as the forward encode.
      override fun encode(writer: ReverseProtoWriter, value: TaskExecutionSummary) {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.INT32.encodeWithTag(writer, 8, value.version)
        ProtoAdapter.INSTANT.encodeWithTag(writer, 7, value.last_updated_at)
        ProtoAdapter.INSTANT.encodeWithTag(writer, 6, value.started_at)
        if (value.requested_at != null) ProtoAdapter.INSTANT.encodeWithTag(writer, 5,
            value.requested_at)
        if (value.status != TaskExecution.Status.STATUS_UNSPECIFIED)
            TaskExecution.Status.ADAPTER.encodeWithTag(writer, 4, value.status)
        if (value.task_name != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.task_name)
        if (value.request_uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.request_uuid)
        if (value.uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.uuid)
      }

      // Locals start at the same defaults as the constructor, so missing tags yield default
      // values. A tag that appears twice keeps its last value.
      override fun decode(reader: ProtoReader): TaskExecutionSummary {
        var uuid: String = ""
        var request_uuid: String = ""
        var task_name: String = ""
        var status: TaskExecution.Status = TaskExecution.Status.STATUS_UNSPECIFIED
        var requested_at: Instant? = null
        var started_at: Instant? = null
        var last_updated_at: Instant? = null
        var version: Int? = null
        // forEachTag returns the bytes gathered by readUnknownField and addUnknownField, which
        // become the message's unknownFields.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> uuid = ProtoAdapter.STRING.decode(reader)
            2 -> request_uuid = ProtoAdapter.STRING.decode(reader)
            3 -> task_name = ProtoAdapter.STRING.decode(reader)
            // A number with no Status constant leaves status at its current value and is stored as
            // an unknown varint under tag 4, so re-encoding still emits it.
            4 -> try {
              status = TaskExecution.Status.ADAPTER.decode(reader)
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            5 -> requested_at = ProtoAdapter.INSTANT.decode(reader)
            6 -> started_at = ProtoAdapter.INSTANT.decode(reader)
            7 -> last_updated_at = ProtoAdapter.INSTANT.decode(reader)
            8 -> version = ProtoAdapter.INT32.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return TaskExecutionSummary(
          uuid = uuid,
          request_uuid = request_uuid,
          task_name = task_name,
          status = status,
          requested_at = requested_at,
          started_at = started_at,
          last_updated_at = last_updated_at,
          version = version,
          unknownFields = unknownFields
        )
      }

      // Applies ProtoAdapter.INSTANT's redaction to each non-null timestamp and drops
      // unknownFields, because their contents cannot be inspected. The strings, status and version
      // are copied unchanged.
      override fun redact(`value`: TaskExecutionSummary): TaskExecutionSummary = value.copy(
        requested_at = value.requested_at?.let { ProtoAdapter.INSTANT.redact(it) },
        started_at = value.started_at?.let { ProtoAdapter.INSTANT.redact(it) },
        last_updated_at = value.last_updated_at?.let { ProtoAdapter.INSTANT.redact(it) },
        unknownFields = ByteString.EMPTY
      )
    }

    // Fixed value that Java serialization compares when reading a stream of this class.
    private const val serialVersionUID: Long = 0L
  }
}
