/*
 * Holds a request to run one task: a request id, at most one target id from the "target" oneof
 * (terminal_uuid or pos_terminal_link_uuid), a task reference and a map of string parameters. The
 * instance is immutable, and the companion ADAPTER converts it to and from the protobuf proto3
 * wire format. Decoding collects each tag into a local variable and then calls the constructor, so
 * decoded input gets the same checks as hand-built objects. The forward and reverse encoders emit
 * the same field order, and encodedSize must stay in step with them.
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
import com.squareup.wire.`internal`.countNonNull
import com.squareup.wire.`internal`.immutableCopyOf
import com.squareup.wire.`internal`.sanitize
import kotlin.DeprecationLevel
import kotlin.collections.emptyMap
import okio.ByteString

public class ExecuteTaskRequest(
  /**
   * The id that uniquely identifies the request.
   */
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "requestUuid",
    schemaIndex = 0,
  )
  public val request_uuid: String = "",
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    oneofName = "target",
    jsonName = "terminalUuid",
    schemaIndex = 1,
  )
  public val terminal_uuid: String? = null,
  @field:WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    oneofName = "target",
    jsonName = "posTerminalLinkUuid",
    schemaIndex = 2,
  )
  public val pos_terminal_link_uuid: String? = null,
  /**
   * The task to execute.
   */
  @field:WireField(
    tag = 10,
    adapter = "com.melvavik.cloud.payments.client.api.v1.TaskReference#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "taskReference",
    schemaIndex = 3,
  )
  public val task_reference: TaskReference? = null,
  parameters: Map<String, String> = emptyMap(),
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ExecuteTaskRequest, Nothing>(ADAPTER, unknownFields) {
  /**
   * Map of any optional parameters the task might require.
   */
  @field:WireField(
    tag = 11,
    keyAdapter = "com.squareup.wire.ProtoAdapter#STRING",
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    schemaIndex = 4,
  )
  /**
   * Only this property holds the parameters map; the constructor argument of the same name is used
   * only to build it through immutableCopyOf.
   */
  public val parameters: Map<String, String> = immutableCopyOf("parameters", parameters)

  init {
    // Enforces the oneof rule. For example, terminal_uuid = "t1" with pos_terminal_link_uuid =
    // "p1" gives a count of 2, and require throws IllegalArgumentException. Both null is accepted.
    // A decoded stream that carries both tag 2 and tag 3 fails here as well.
    require(countNonNull(terminal_uuid, pos_terminal_link_uuid) <= 1) {
      "At most one of terminal_uuid, pos_terminal_link_uuid may be non-null"
    }
  }

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Always throws, so instances can only be changed through copy().
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  override public fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ExecuteTaskRequest) return false
    // Unknown fields take part in equality, so two requests that differ only in unrecognised bytes
    // are not equal.
    if (unknownFields != other.unknownFields) return false
    if (request_uuid != other.request_uuid) return false
    if (terminal_uuid != other.terminal_uuid) return false
    if (pos_terminal_link_uuid != other.pos_terminal_link_uuid) return false
    if (task_reference != other.task_reference) return false
    if (parameters != other.parameters) return false
    return true
  }

  override public fun hashCode(): Int {
    // Uses the hashCode field inherited from Message as a cache. Zero means "not computed yet", so
    // a hash that really works out to 0 is recomputed on every call.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + request_uuid.hashCode()
      result = result * 37 + (terminal_uuid?.hashCode() ?: 0)
      result = result * 37 + (pos_terminal_link_uuid?.hashCode() ?: 0)
      result = result * 37 + (task_reference?.hashCode() ?: 0)
      result = result * 37 + parameters.hashCode()
      hashCode = result
    }
    return result
  }

  override public fun toString(): String {
    val result = mutableListOf<String>()
    // request_uuid is always listed, even when empty. The other fields appear only when set or
    // non-empty.
    result += """request_uuid=${sanitize(request_uuid)}"""
    if (terminal_uuid != null) result += """terminal_uuid=${sanitize(terminal_uuid)}"""
    if (pos_terminal_link_uuid != null) result +=
        """pos_terminal_link_uuid=${sanitize(pos_terminal_link_uuid)}"""
    if (task_reference != null) result += """task_reference=$task_reference"""
    if (parameters.isNotEmpty()) result += """parameters=$parameters"""
    return result.joinToString(prefix = "ExecuteTaskRequest{", separator = ", ", postfix = "}")
  }

  /**
   * Builds a new object through the constructor, so the oneof check runs again. Calling
   * copy(terminal_uuid = "x") on a request that already has pos_terminal_link_uuid set throws
   * unless the caller also passes pos_terminal_link_uuid = null.
   */
  public fun copy(
    request_uuid: String = this.request_uuid,
    terminal_uuid: String? = this.terminal_uuid,
    pos_terminal_link_uuid: String? = this.pos_terminal_link_uuid,
    task_reference: TaskReference? = this.task_reference,
    parameters: Map<String, String> = this.parameters,
    unknownFields: ByteString = this.unknownFields,
  ): ExecuteTaskRequest = ExecuteTaskRequest(request_uuid, terminal_uuid, pos_terminal_link_uuid,
      task_reference, parameters, unknownFields)

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<ExecuteTaskRequest> = object :
        ProtoAdapter<ExecuteTaskRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      ExecuteTaskRequest::class, 
      "type.googleapis.com/com.melvavik.cloud.payments.client.api.v1.ExecuteTaskRequest", 
      Syntax.PROTO_3, 
      null, 
      "com/melvavik/cloud/payments/client/api/v1/tasks.proto"
    ) {
      // The map adapter is created lazily on first use and then shared by size, encode and decode.
      private val parametersAdapter: ProtoAdapter<Map<String, String>> by lazy {
        ProtoAdapter.newMapAdapter(STRING, STRING)
      }

      override fun encodedSize(`value`: ExecuteTaskRequest): Int {
        var size = value.unknownFields.size
        // An empty request_uuid is omitted, as proto3 allows for its default value. The two target
        // ids are added without a check: a null value adds nothing, but an empty string is still
        // counted, so a set-but-empty target survives a round trip.
        if (value.request_uuid != "") size += STRING.encodedSizeWithTag(1, value.request_uuid)
        size += STRING.encodedSizeWithTag(2, value.terminal_uuid)
        size += STRING.encodedSizeWithTag(3, value.pos_terminal_link_uuid)
        if (value.task_reference != null) size += TaskReference.ADAPTER.encodedSizeWithTag(10,
            value.task_reference)
        size += parametersAdapter.encodedSizeWithTag(11, value.parameters)
        return size
      }

      // Writes tags 1, 10, 11, 2 and 3, then the retained unknown bytes. The total must match
      // encodedSize for length-prefixed embedding to work.
      override fun encode(writer: ProtoWriter, `value`: ExecuteTaskRequest) {
        if (value.request_uuid != "") STRING.encodeWithTag(writer, 1, value.request_uuid)
        if (value.task_reference != null) TaskReference.ADAPTER.encodeWithTag(writer, 10,
            value.task_reference)
        parametersAdapter.encodeWithTag(writer, 11, value.parameters)
        STRING.encodeWithTag(writer, 2, value.terminal_uuid)
        STRING.encodeWithTag(writer, 3, value.pos_terminal_link_uuid)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end. It makes the same calls in the opposite
      // order so that the bytes it produces match those of the forward encoder.
      override fun encode(writer: ReverseProtoWriter, `value`: ExecuteTaskRequest) {
        writer.writeBytes(value.unknownFields)
        STRING.encodeWithTag(writer, 3, value.pos_terminal_link_uuid)
        STRING.encodeWithTag(writer, 2, value.terminal_uuid)
        parametersAdapter.encodeWithTag(writer, 11, value.parameters)
        if (value.task_reference != null) TaskReference.ADAPTER.encodeWithTag(writer, 10,
            value.task_reference)
        if (value.request_uuid != "") STRING.encodeWithTag(writer, 1, value.request_uuid)
      }

      override fun decode(reader: ProtoReader): ExecuteTaskRequest {
        var request_uuid: String = ""
        var terminal_uuid: String? = null
        var pos_terminal_link_uuid: String? = null
        var task_reference: TaskReference? = null
        val parameters = mutableMapOf<String, String>()
        // When a scalar tag repeats, the later value wins. Map entries from every tag-11 record
        // are merged with putAll, so a key that appears again replaces its earlier value.
        // Unrecognised tags are kept and returned as unknownFields.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> request_uuid = STRING.decode(reader)
            2 -> terminal_uuid = STRING.decode(reader)
            3 -> pos_terminal_link_uuid = STRING.decode(reader)
            10 -> task_reference = TaskReference.ADAPTER.decode(reader)
            11 -> parameters.putAll(parametersAdapter.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return ExecuteTaskRequest(
          request_uuid = request_uuid,
          terminal_uuid = terminal_uuid,
          pos_terminal_link_uuid = pos_terminal_link_uuid,
          task_reference = task_reference,
          parameters = parameters,
          unknownFields = unknownFields
        )
      }

      // Drops unknown fields and redacts the nested task reference. The request and target ids, as
      // well as the parameters, are kept unchanged.
      override fun redact(`value`: ExecuteTaskRequest): ExecuteTaskRequest =
          value.copy(
        task_reference = value.task_reference?.let(TaskReference.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
