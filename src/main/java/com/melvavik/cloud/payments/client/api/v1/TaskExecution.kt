/*
 * Defines an immutable proto3 message, built on the Wire runtime, that records one task execution.
 * It holds identifiers, a lifecycle Status, the target and requesting device, a request time, and
 * the nested TaskDetail and ExecutionStatus messages. Each message class is paired with a
 * companion ADAPTER: the outer adapter sizes, writes and reads its own fields and passes each
 * nested message to that message's adapter, so decoding a TaskExecution calls TaskDetail.ADAPTER
 * and ExecutionStatus.ADAPTER in turn. Fields equal to their proto3 default are left off the wire
 * and decode back to that default, and tags the decoder does not recognise are kept in
 * unknownFields and written back out. Instances are values: changes go through copy, and equals
 * and hashCode cover every field plus unknownFields.
 */
package com.melvavik.cloud.payments.client.api.v1

import com.squareup.wire.EnumAdapter
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.WireEnum
import com.squareup.wire.WireField
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.sanitize
import java.time.Instant
import kotlin.DeprecationLevel
import okio.ByteString

/**
 * Scalar fields default to an empty string or STATUS_UNSPECIFIED and message fields default to
 * null, which are exactly the values decode produces when a tag is absent from the bytes.
 */
class TaskExecution(
  /**
   * Unique identifier for this execution record.
   */
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0,
  )
  val uuid: String = "",
  /**
   * Reference to the original request.
   */
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "requestUuid",
    schemaIndex = 1,
  )
  val request_uuid: String = "",
  /**
   * Current status of the execution.
   */
  @field:WireField(
    tag = 3,
    adapter = "com.melvavik.cloud.payments.client.api.v1.TaskExecution${'$'}Status#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 2,
  )
  val status: Status = Status.STATUS_UNSPECIFIED,
  /**
   * Target terminal identification.
   */
  @field:WireField(
    tag = 4,
    adapter = "com.melvavik.cloud.payments.client.api.v1.Terminal#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 3,
  )
  val target: Terminal? = null,
  /**
   * The POS device.
   */
  @field:WireField(
    tag = 5,
    adapter = "com.melvavik.cloud.payments.client.api.v1.PosDevice#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "requestedBy",
    schemaIndex = 4,
  )
  val requested_by: PosDevice? = null,
  /**
   * Timestamp when the execution was requested
   */
  @field:WireField(
    tag = 6,
    adapter = "com.squareup.wire.ProtoAdapter#INSTANT",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "requestedAt",
    schemaIndex = 5,
  )
  val requested_at: Instant? = null,
  /**
   * Details of the task being executed.
   */
  @field:WireField(
    tag = 7,
    adapter = "com.melvavik.cloud.payments.client.api.v1.TaskExecution${'$'}TaskDetail#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "taskDetails",
    schemaIndex = 6,
  )
  val task_details: TaskDetail? = null,
  @field:WireField(
    tag = 8,
    adapter = "com.melvavik.cloud.payments.client.api.v1.TaskExecution${'$'}ExecutionStatus#ADAPTER",
    jsonName = "executionStatus",
    schemaIndex = 7,
  )
  val execution_status: ExecutionStatus? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<TaskExecution, Nothing>(ADAPTER, unknownFields) {
  /**
   * Execution status details
   */
  class ExecutionStatus(
    @field:WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INSTANT",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "startedAt",
      schemaIndex = 0,
    )
    val started_at: Instant? = null,
    status_details: Map<String, String> = emptyMap(),
    @field:WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INSTANT",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "lastUpdatedAt",
      schemaIndex = 2,
    )
    val last_updated_at: Instant? = null,
    @field:WireField(
      tag = 10,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.OMIT_IDENTITY,
      schemaIndex = 3,
    )
    val version: Int = 0,
    unknownFields: ByteString = ByteString.EMPTY,
  ) : Message<ExecutionStatus, Nothing>(ADAPTER, unknownFields) {
    /**
     * Declared in the body rather than the constructor so that the incoming map passes through
     * immutableCopyOf before any other member reads it. The field carries no OMIT_IDENTITY label
     * because an empty map simply writes no entries.
     */
    @field:WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      keyAdapter = "com.squareup.wire.ProtoAdapter#STRING",
      jsonName = "statusDetails",
      schemaIndex = 1,
    )
    /**
     * Decode hands in the mutable map it filled, and copy hands in the current map, so both paths
     * go through this same wrapping.
     */
    val status_details: Map<String, String> = immutableCopyOf("status_details", status_details)

    @Deprecated(
      message = "Shouldn't be used in Kotlin",
      level = DeprecationLevel.HIDDEN,
    )
    /**
     * Always throws AssertionError. The HIDDEN deprecation keeps it out of Kotlin call sites, so
     * new values come only from the constructor or copy.
     */
    override fun newBuilder(): Nothing = throw
        AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Compares unknownFields first and then every declared field. Two values that differ only in
     * an unrecognised tag read from their bytes are therefore unequal.
     */
    override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is ExecutionStatus) return false
      if (unknownFields != other.unknownFields) return false
      if (started_at != other.started_at) return false
      if (status_details != other.status_details) return false
      if (last_updated_at != other.last_updated_at) return false
      if (version != other.version) return false
      return true
    }

    /**
     * Caches the result in the inherited hashCode field, where 0 means not yet computed. If the
     * mixed value is itself 0, it is recomputed on every call. Each step is result * 37 + field
     * hash, with 0 used for null fields. The cache is only valid because every field is read-only.
     */
    override fun hashCode(): Int {
      var result = hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + (started_at?.hashCode() ?: 0)
        result = result * 37 + status_details.hashCode()
        result = result * 37 + (last_updated_at?.hashCode() ?: 0)
        result = result * 37 + version
        hashCode = result
      }
      return result
    }

    /**
     * Leaves out null timestamps and an empty map but always prints version, so ExecutionStatus()
     * renders as ExecutionStatus{version=0}.
     */
    override fun toString(): String {
      val result = mutableListOf<String>()
      if (started_at != null) result += """started_at=$started_at"""
      if (status_details.isNotEmpty()) result += """status_details=$status_details"""
      if (last_updated_at != null) result += """last_updated_at=$last_updated_at"""
      result += """version=$version"""
      return result.joinToString(prefix = "ExecutionStatus{", separator = ", ", postfix = "}")
    }

    /**
     * Any argument left out keeps the current value, including unknownFields. The map is wrapped
     * again by the constructor.
     */
    fun copy(
      started_at: Instant? = this.started_at,
      status_details: Map<String, String> = this.status_details,
      last_updated_at: Instant? = this.last_updated_at,
      version: Int = this.version,
      unknownFields: ByteString = this.unknownFields,
    ): ExecutionStatus = ExecutionStatus(started_at, status_details, last_updated_at, version,
        unknownFields)

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<ExecutionStatus> = object : ProtoAdapter<ExecutionStatus>(
        FieldEncoding.LENGTH_DELIMITED, 
        ExecutionStatus::class, 
        "type.googleapis.com/com.melvavik.cloud.payments.client.api.v1.TaskExecution.ExecutionStatus", 
        PROTO_3, 
        null, 
        "com/melvavik/cloud/payments/client/api/v1/tasks.proto"
      ) {
        // Built on first use and then shared by size, both encode paths and decode. Each map entry
        // travels as its own tag-2 record.
        private val status_detailsAdapter: ProtoAdapter<Map<String, String>> by lazy {
            ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, ProtoAdapter.STRING) }

        // The result must match both encode overloads byte for byte, because the writer uses it
        // for the length prefix of the enclosing field. Null timestamps and an empty map add 0.
        // Version adds bytes only when it is non-zero. For example, version = 5 costs one key byte
        // (tag 10, varint) plus one value byte, for 2 in total. Version = -1 costs 11, because a
        // negative int32 takes a ten-byte varint.
        override fun encodedSize(value: ExecutionStatus): Int {
          var size = value.unknownFields.size
          size += ProtoAdapter.INSTANT.encodedSizeWithTag(1, value.started_at)
          size += status_detailsAdapter.encodedSizeWithTag(2, value.status_details)
          size += ProtoAdapter.INSTANT.encodedSizeWithTag(3, value.last_updated_at)
          if (value.version != 0) size += ProtoAdapter.INT32.encodedSizeWithTag(10, value.version)
          return size
        }

        // Writes fields in ascending tag order and appends unknownFields last, so tags skipped
        // during decode survive a round trip.
        override fun encode(writer: ProtoWriter, value: ExecutionStatus) {
          ProtoAdapter.INSTANT.encodeWithTag(writer, 1, value.started_at)
          status_detailsAdapter.encodeWithTag(writer, 2, value.status_details)
          ProtoAdapter.INSTANT.encodeWithTag(writer, 3, value.last_updated_at)
          if (value.version != 0) ProtoAdapter.INT32.encodeWithTag(writer, 10, value.version)
          writer.writeBytes(value.unknownFields)
        }

        // ReverseProtoWriter fills its output from the end, so the steps run backwards:
        // unknownFields first and tag 1 last. The resulting bytes have the same order as the
        // forward encode.
        override fun encode(writer: ReverseProtoWriter, value: ExecutionStatus) {
          writer.writeBytes(value.unknownFields)
          if (value.version != 0) ProtoAdapter.INT32.encodeWithTag(writer, 10, value.version)
          ProtoAdapter.INSTANT.encodeWithTag(writer, 3, value.last_updated_at)
          status_detailsAdapter.encodeWithTag(writer, 2, value.status_details)
          ProtoAdapter.INSTANT.encodeWithTag(writer, 1, value.started_at)
        }

        // Every local starts at its proto3 default, so absent tags yield defaults. forEachTag
        // returns the raw bytes of every tag that the when passes to readUnknownField.
        override fun decode(reader: ProtoReader): ExecutionStatus {
          var started_at: Instant? = null
          val status_details = mutableMapOf<String, String>()
          var last_updated_at: Instant? = null
          var version: Int = 0
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              // If a tag appears more than once, each occurrence overwrites the previous value and
              // the last one wins.
              1 -> started_at = ProtoAdapter.INSTANT.decode(reader)
              // Entries from separate tag-2 records accumulate through putAll. A key seen twice
              // keeps the value read last.
              2 -> status_details.putAll(status_detailsAdapter.decode(reader))
              3 -> last_updated_at = ProtoAdapter.INSTANT.decode(reader)
              10 -> version = ProtoAdapter.INT32.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          return ExecutionStatus(
            started_at = started_at,
            status_details = status_details,
            last_updated_at = last_updated_at,
            version = version,
            unknownFields = unknownFields
          )
        }

        // Both timestamps go through INSTANT.redact, while version and status_details are kept
        // unchanged. unknownFields are dropped because their contents cannot be inspected field by
        // field.
        override fun redact(value: ExecutionStatus): ExecutionStatus = value.copy(
          started_at = value.started_at?.let(ProtoAdapter.INSTANT::redact),
          last_updated_at = value.last_updated_at?.let(ProtoAdapter.INSTANT::redact),
          unknownFields = ByteString.EMPTY
        )
      }
    }
  }

  /**
   * Lifecycle state of a task execution.
   */
  enum class Status(
    override val value: Int,
  ) : WireEnum {
    /**
     * Value 0 is the proto3 default. The outer adapter never writes it, so an absent status and an
     * explicit STATUS_UNSPECIFIED decode the same way.
     */
    STATUS_UNSPECIFIED(0),
    QUEUED(1),
    IN_PROGRESS(2),
    TIMED_OUT(3),
    SUCCEEDED(4),
    FAILED(5),
    ;

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<Status> = object : EnumAdapter<Status>(
        Status::class, 
        PROTO_3, 
        STATUS_UNSPECIFIED
      ) {
        // EnumAdapter relies on this lookup. A null result for an unlisted number makes decode
        // throw EnumConstantNotFoundException, which TaskExecution's decode catches.
        override fun fromValue(value: Int): Status? = Status.fromValue(value)
      }

      @JvmStatic
      fun fromValue(value: Int): Status? = when(value) {
          0 -> STATUS_UNSPECIFIED
          1 -> QUEUED
          2 -> IN_PROGRESS
          3 -> TIMED_OUT
          4 -> SUCCEEDED
          5 -> FAILED
          else -> null
        }
    }
  }

  // Describes the task being run by a name, a reference and string parameters. Decoded defaults
  // are an empty name, a null reference and an empty map.
  class TaskDetail(
    @field:WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY,
      schemaIndex = 0,
    )
    val name: String = "",
    @field:WireField(
      tag = 2,
      adapter = "com.melvavik.cloud.payments.client.api.v1.TaskReference#ADAPTER",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "taskReference",
      schemaIndex = 1,
    )
    val task_reference: TaskReference? = null,
    parameters: Map<String, String> = emptyMap(),
    unknownFields: ByteString = ByteString.EMPTY,
  ) : Message<TaskDetail, Nothing>(ADAPTER, unknownFields) {
    /**
     * Declared in the body so that parameters passes through immutableCopyOf, the same arrangement
     * as status_details in ExecutionStatus.
     */
    @field:WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      keyAdapter = "com.squareup.wire.ProtoAdapter#STRING",
      schemaIndex = 2,
    )
    val parameters: Map<String, String> = immutableCopyOf("parameters", parameters)

    @Deprecated(
      message = "Shouldn't be used in Kotlin",
      level = DeprecationLevel.HIDDEN,
    )
    /**
     * Always throws. Kotlin callers use the constructor or copy instead.
     */
    override fun newBuilder(): Nothing = throw
        AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * unknownFields take part in equality, so two details with identical visible fields can still
     * be unequal.
     */
    override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is TaskDetail) return false
      if (unknownFields != other.unknownFields) return false
      if (name != other.name) return false
      if (task_reference != other.task_reference) return false
      if (parameters != other.parameters) return false
      return true
    }

    /**
     * Uses the same cached 37-multiplier scheme as the other messages, with 0 for a null
     * task_reference.
     */
    override fun hashCode(): Int {
      var result = hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + name.hashCode()
        result = result * 37 + (task_reference?.hashCode() ?: 0)
        result = result * 37 + parameters.hashCode()
        hashCode = result
      }
      return result
    }

    /**
     * name is always printed through sanitize. task_reference and parameters appear only when they
     * are non-null or non-empty, so TaskDetail() prints just an empty name entry.
     */
    override fun toString(): String {
      val result = mutableListOf<String>()
      result += """name=${sanitize(name)}"""
      if (task_reference != null) result += """task_reference=$task_reference"""
      if (parameters.isNotEmpty()) result += """parameters=$parameters"""
      return result.joinToString(prefix = "TaskDetail{", separator = ", ", postfix = "}")
    }

    /**
     * Fields that are not passed keep their current values. parameters is wrapped again by the
     * constructor.
     */
    fun copy(
      name: String = this.name,
      task_reference: TaskReference? = this.task_reference,
      parameters: Map<String, String> = this.parameters,
      unknownFields: ByteString = this.unknownFields,
    ): TaskDetail = TaskDetail(name, task_reference, parameters, unknownFields)

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<TaskDetail> = object : ProtoAdapter<TaskDetail>(
        FieldEncoding.LENGTH_DELIMITED, 
        TaskDetail::class, 
        "type.googleapis.com/com.melvavik.cloud.payments.client.api.v1.TaskExecution.TaskDetail", 
        PROTO_3, 
        null, 
        "com/melvavik/cloud/payments/client/api/v1/tasks.proto"
      ) {
        // Built on first use. Every key/value pair of parameters is sized, written and read as a
        // separate tag-3 record.
        private val parametersAdapter: ProtoAdapter<Map<String, String>> by lazy {
            ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, ProtoAdapter.STRING) }

        // An empty name adds nothing, matching both encode overloads. For example, name = "abc"
        // adds 1 key byte, 1 length byte and 3 content bytes, for 5 in total. A null reference and
        // an empty map also add 0.
        override fun encodedSize(value: TaskDetail): Int {
          var size = value.unknownFields.size
          if (value.name != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.name)
          size += TaskReference.ADAPTER.encodedSizeWithTag(2, value.task_reference)
          size += parametersAdapter.encodedSizeWithTag(3, value.parameters)
          return size
        }

        // Tag order 1, 2, 3 is followed by unknownFields, which keeps the byte layout equal to
        // what encodedSize measured.
        override fun encode(writer: ProtoWriter, value: TaskDetail) {
          if (value.name != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.name)
          TaskReference.ADAPTER.encodeWithTag(writer, 2, value.task_reference)
          parametersAdapter.encodeWithTag(writer, 3, value.parameters)
          writer.writeBytes(value.unknownFields)
        }

        // The steps run in reverse because the writer builds from the end backwards, which gives
        // the same final order as the forward encode.
        override fun encode(writer: ReverseProtoWriter, value: TaskDetail) {
          writer.writeBytes(value.unknownFields)
          parametersAdapter.encodeWithTag(writer, 3, value.parameters)
          TaskReference.ADAPTER.encodeWithTag(writer, 2, value.task_reference)
          if (value.name != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.name)
        }

        // parameters starts empty and fills from each tag-3 record. Any other tag is kept as
        // unknown bytes.
        override fun decode(reader: ProtoReader): TaskDetail {
          var name: String = ""
          var task_reference: TaskReference? = null
          val parameters = mutableMapOf<String, String>()
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> name = ProtoAdapter.STRING.decode(reader)
              2 -> task_reference = TaskReference.ADAPTER.decode(reader)
              // Later entries with an existing key replace the earlier value.
              3 -> parameters.putAll(parametersAdapter.decode(reader))
              else -> reader.readUnknownField(tag)
            }
          }
          return TaskDetail(
            name = name,
            task_reference = task_reference,
            parameters = parameters,
            unknownFields = unknownFields
          )
        }

        // Only task_reference goes through its own adapter's redact. name and parameters are kept
        // as they are, and unknownFields are cleared.
        override fun redact(value: TaskDetail): TaskDetail = value.copy(
          task_reference = value.task_reference?.let(TaskReference.ADAPTER::redact),
          unknownFields = ByteString.EMPTY
        )
      }
    }
  }

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  // Always throws AssertionError. The HIDDEN level hides it from Kotlin, so values come only from
  // the constructor or copy.
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  // Checks unknownFields and then each of the eight fields. Nested messages are compared through
  // their own equals.
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is TaskExecution) return false
    if (unknownFields != other.unknownFields) return false
    if (uuid != other.uuid) return false
    if (request_uuid != other.request_uuid) return false
    if (status != other.status) return false
    if (target != other.target) return false
    if (requested_by != other.requested_by) return false
    if (requested_at != other.requested_at) return false
    if (task_details != other.task_details) return false
    if (execution_status != other.execution_status) return false
    return true
  }

  // The cached hash mixes unknownFields and all eight fields. Nested messages contribute their own
  // cached hashes, and null fields contribute 0.
  override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + uuid.hashCode()
      result = result * 37 + request_uuid.hashCode()
      result = result * 37 + status.hashCode()
      result = result * 37 + (target?.hashCode() ?: 0)
      result = result * 37 + (requested_by?.hashCode() ?: 0)
      result = result * 37 + (requested_at?.hashCode() ?: 0)
      result = result * 37 + (task_details?.hashCode() ?: 0)
      result = result * 37 + (execution_status?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  // The two identifiers and status are always printed, with the identifiers passed through
  // sanitize. Every nullable field appears only when it is set, so a default instance prints three
  // entries.
  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """uuid=${sanitize(uuid)}"""
    result += """request_uuid=${sanitize(request_uuid)}"""
    result += """status=$status"""
    if (target != null) result += """target=$target"""
    if (requested_by != null) result += """requested_by=$requested_by"""
    if (requested_at != null) result += """requested_at=$requested_at"""
    if (task_details != null) result += """task_details=$task_details"""
    if (execution_status != null) result += """execution_status=$execution_status"""
    return result.joinToString(prefix = "TaskExecution{", separator = ", ", postfix = "}")
  }

  // Any argument left out keeps the current value, so copy(status = Status.SUCCEEDED) changes only
  // the status and keeps unknownFields.
  fun copy(
    uuid: String = this.uuid,
    request_uuid: String = this.request_uuid,
    status: Status = this.status,
    target: Terminal? = this.target,
    requested_by: PosDevice? = this.requested_by,
    requested_at: Instant? = this.requested_at,
    task_details: TaskDetail? = this.task_details,
    execution_status: ExecutionStatus? = this.execution_status,
    unknownFields: ByteString = this.unknownFields,
  ): TaskExecution = TaskExecution(uuid, request_uuid, status, target, requested_by, requested_at,
      task_details, execution_status, unknownFields)

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<TaskExecution> = object : ProtoAdapter<TaskExecution>(
      FieldEncoding.LENGTH_DELIMITED, 
      TaskExecution::class, 
      "type.googleapis.com/com.melvavik.cloud.payments.client.api.v1.TaskExecution", 
      PROTO_3, 
      null, 
      "com/melvavik/cloud/payments/client/api/v1/tasks.proto"
    ) {
      // Must agree exactly with both encode overloads. Empty identifiers and STATUS_UNSPECIFIED
      // add nothing, and nested adapters return 0 for null. For example, status = IN_PROGRESS adds
      // one key byte (tag 3, varint) plus one value byte, for 2. uuid = "abc" adds 1 + 1 + 3 = 5.
      override fun encodedSize(value: TaskExecution): Int {
        var size = value.unknownFields.size
        if (value.uuid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.uuid)
        if (value.request_uuid != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2,
            value.request_uuid)
        if (value.status != Status.STATUS_UNSPECIFIED) size +=
            Status.ADAPTER.encodedSizeWithTag(3, value.status)
        size += Terminal.ADAPTER.encodedSizeWithTag(4, value.target)
        size += PosDevice.ADAPTER.encodedSizeWithTag(5, value.requested_by)
        size += ProtoAdapter.INSTANT.encodedSizeWithTag(6, value.requested_at)
        size += TaskDetail.ADAPTER.encodedSizeWithTag(7, value.task_details)
        size += ExecutionStatus.ADAPTER.encodedSizeWithTag(8, value.execution_status)
        return size
      }

      // Writes tags 1 through 8 in ascending order, then the preserved unknown bytes. Each nested
      // adapter writes nothing when its value is null.
      override fun encode(writer: ProtoWriter, value: TaskExecution) {
        if (value.uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.uuid)
        if (value.request_uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 2,
            value.request_uuid)
        if (value.status != Status.STATUS_UNSPECIFIED) Status.ADAPTER.encodeWithTag(writer, 3,
            value.status)
        Terminal.ADAPTER.encodeWithTag(writer, 4, value.target)
        PosDevice.ADAPTER.encodeWithTag(writer, 5, value.requested_by)
        ProtoAdapter.INSTANT.encodeWithTag(writer, 6, value.requested_at)
        TaskDetail.ADAPTER.encodeWithTag(writer, 7, value.task_details)
        ExecutionStatus.ADAPTER.encodeWithTag(writer, 8, value.execution_status)
        writer.writeBytes(value.unknownFields)
      }

      // The same fields are written in reverse, ending with tag 1, because ReverseProtoWriter
      // prepends. The finished bytes match the forward encode.
      override fun encode(writer: ReverseProtoWriter, value: TaskExecution) {
        writer.writeBytes(value.unknownFields)
        ExecutionStatus.ADAPTER.encodeWithTag(writer, 8, value.execution_status)
        TaskDetail.ADAPTER.encodeWithTag(writer, 7, value.task_details)
        ProtoAdapter.INSTANT.encodeWithTag(writer, 6, value.requested_at)
        PosDevice.ADAPTER.encodeWithTag(writer, 5, value.requested_by)
        Terminal.ADAPTER.encodeWithTag(writer, 4, value.target)
        if (value.status != Status.STATUS_UNSPECIFIED) Status.ADAPTER.encodeWithTag(writer, 3,
            value.status)
        if (value.request_uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 2,
            value.request_uuid)
        if (value.uuid != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.uuid)
      }

      // Each local starts at the value that encode omits, so missing tags and default-valued
      // fields decode identically.
      override fun decode(reader: ProtoReader): TaskExecution {
        var uuid: String = ""
        var request_uuid: String = ""
        var status: Status = Status.STATUS_UNSPECIFIED
        var target: Terminal? = null
        var requested_by: PosDevice? = null
        var requested_at: Instant? = null
        var task_details: TaskDetail? = null
        var execution_status: ExecutionStatus? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> uuid = ProtoAdapter.STRING.decode(reader)
            2 -> request_uuid = ProtoAdapter.STRING.decode(reader)
            // An unrecognised status number does not fail the message. The exception is caught,
            // status keeps its previous value (STATUS_UNSPECIFIED unless an earlier tag 3 set it),
            // and the raw number is stored as an unknown VARINT field. For example, a wire status
            // of 7 decodes as STATUS_UNSPECIFIED with 7 kept in unknownFields, and encode writes
            // it back.
            3 -> try {
              status = Status.ADAPTER.decode(reader)
            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            // A nested message tag is decoded by that message's own adapter. If the tag repeats,
            // the later message replaces the earlier one rather than being merged into it.
            4 -> target = Terminal.ADAPTER.decode(reader)
            5 -> requested_by = PosDevice.ADAPTER.decode(reader)
            6 -> requested_at = ProtoAdapter.INSTANT.decode(reader)
            7 -> task_details = TaskDetail.ADAPTER.decode(reader)
            8 -> execution_status = ExecutionStatus.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return TaskExecution(
          uuid = uuid,
          request_uuid = request_uuid,
          status = status,
          target = target,
          requested_by = requested_by,
          requested_at = requested_at,
          task_details = task_details,
          execution_status = execution_status,
          unknownFields = unknownFields
        )
      }

      // Each nested message and the timestamp go through their own adapter's redact. The
      // identifiers and status are kept, and unknownFields are cleared, so the redacted copy holds
      // only declared fields.
      override fun redact(value: TaskExecution): TaskExecution = value.copy(
        target = value.target?.let(Terminal.ADAPTER::redact),
        requested_by = value.requested_by?.let(PosDevice.ADAPTER::redact),
        requested_at = value.requested_at?.let(ProtoAdapter.INSTANT::redact),
        task_details = value.task_details?.let(TaskDetail.ADAPTER::redact),
        execution_status = value.execution_status?.let(ExecutionStatus.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
