/*
 * Holds a terminal's connection, busy and battery state as an immutable proto3 message, along with
 * the Wire adapter that serializes it. Callers change a value with copy, and the companion ADAPTER
 * sizes, encodes forward and in reverse, decodes and redacts it. The two plain booleans default to
 * false and are left off the wire at that value. The battery fields are nullable, so "not
 * reported" stays distinct from false or zero. Tags the decoder does not recognize are kept as
 * unknownFields, written back on encode, and counted in equality and hashing.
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
 * The builder type parameter is Nothing because there is no builder, and newBuilder only throws.
 */
class TerminalOnlineStatus(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    jsonName = "isConnected",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0,
  )
  val is_connected: Boolean = false,
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    jsonName = "isBusy",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 1,
  )
  val is_busy: Boolean = false,
  @field:WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    jsonName = "batteryCharging",
    schemaIndex = 2,
  )
  val battery_charging: Boolean? = null,
  @field:WireField(
    tag = 4,
    adapter = "com.squareup.wire.ProtoAdapter#INT32",
    jsonName = "batteryPercentage",
    schemaIndex = 3,
  )
  val battery_percentage: Int? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<TerminalOnlineStatus, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Hidden from Kotlin. A call from Java always throws AssertionError, so copy is the way to
   * derive a changed instance.
   */
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is TerminalOnlineStatus) return false
    // Two messages with the same four values but different preserved unknown bytes compare
    // unequal.
    if (unknownFields != other.unknownFields) return false
    if (is_connected != other.is_connected) return false
    if (is_busy != other.is_busy) return false
    if (battery_charging != other.battery_charging) return false
    if (battery_percentage != other.battery_percentage) return false
    return true
  }

  /**
   * The result is cached in the inherited hashCode field, which works because every field is val.
   * A computed value of 0 looks like "not yet computed", so it is recomputed on each call.
   */
  override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + is_connected.hashCode()
      result = result * 37 + is_busy.hashCode()
      // A null battery field contributes 0 before the next multiply by 37.
      result = result * 37 + (battery_charging?.hashCode() ?: 0)
      result = result * 37 + (battery_percentage?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """is_connected=$is_connected"""
    result += """is_busy=$is_busy"""
    // Null battery fields are omitted, while both booleans always appear, for example
    // "TerminalOnlineStatus{is_connected=true, is_busy=false}".
    if (battery_charging != null) result += """battery_charging=$battery_charging"""
    if (battery_percentage != null) result += """battery_percentage=$battery_percentage"""
    return result.joinToString(prefix = "TerminalOnlineStatus{", separator = ", ", postfix = "}")
  }

  fun copy(
    is_connected: Boolean = this.is_connected,
    is_busy: Boolean = this.is_busy,
    battery_charging: Boolean? = this.battery_charging,
    battery_percentage: Int? = this.battery_percentage,
    unknownFields: ByteString = this.unknownFields,
  ): TerminalOnlineStatus = TerminalOnlineStatus(is_connected, is_busy, battery_charging,
      battery_percentage, unknownFields)

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<TerminalOnlineStatus> = object :
        ProtoAdapter<TerminalOnlineStatus>(
      FieldEncoding.LENGTH_DELIMITED, 
      TerminalOnlineStatus::class, 
      "type.googleapis.com/com.melvavik.cloud.payments.client.api.v1.TerminalOnlineStatus", 
      Syntax.PROTO_3, 
      null, 
      "com/melvavik/cloud/payments/client/api/v1/terminal.proto"
    ) {
      // This must agree byte for byte with encode. With is_connected=true and every other field
      // default, the size is 2: one key byte for tag 1 and one value byte. A null battery field
      // adds 0.
      override fun encodedSize(value: TerminalOnlineStatus): Int {
        var size = value.unknownFields.size
        if (value.is_connected != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(1,
            value.is_connected)
        if (value.is_busy != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.is_busy)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.battery_charging)
        size += ProtoAdapter.INT32.encodedSizeWithTag(4, value.battery_percentage)
        return size
      }

      // Fields are written in tag order, then the raw unknown bytes. A null nullable field writes
      // nothing.
      override fun encode(writer: ProtoWriter, value: TerminalOnlineStatus) {
        if (value.is_connected != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1,
            value.is_connected)
        if (value.is_busy != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.is_busy)
        ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.battery_charging)
        ProtoAdapter.INT32.encodeWithTag(writer, 4, value.battery_percentage)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills from the end, so writing unknown bytes first and tag 1 last
      // yields the same byte order as the forward encode.
      override fun encode(writer: ReverseProtoWriter, value: TerminalOnlineStatus) {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.INT32.encodeWithTag(writer, 4, value.battery_percentage)
        ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.battery_charging)
        if (value.is_busy != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.is_busy)
        if (value.is_connected != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1,
            value.is_connected)
      }

      // Absent tags leave the defaults false and null. If a tag repeats, the later value wins
      // because each one overwrites the variable.
      override fun decode(reader: ProtoReader): TerminalOnlineStatus {
        var is_connected: Boolean = false
        var is_busy: Boolean = false
        var battery_charging: Boolean? = null
        var battery_percentage: Int? = null
        // forEachTag returns the bytes of every tag handed to readUnknownField, and these become
        // the new message's unknownFields.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> is_connected = ProtoAdapter.BOOL.decode(reader)
            2 -> is_busy = ProtoAdapter.BOOL.decode(reader)
            3 -> battery_charging = ProtoAdapter.BOOL.decode(reader)
            4 -> battery_percentage = ProtoAdapter.INT32.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return TerminalOnlineStatus(
          is_connected = is_connected,
          is_busy = is_busy,
          battery_charging = battery_charging,
          battery_percentage = battery_percentage,
          unknownFields = unknownFields
        )
      }

      // All four values are kept, and only the unknown fields are cleared.
      override fun redact(value: TerminalOnlineStatus): TerminalOnlineStatus = value.copy(
        battery_charging = value.battery_charging,
        battery_percentage = value.battery_percentage,
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
