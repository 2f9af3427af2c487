/*
 * Holds a proto3 message with three double fields, latitude, longitude and accuracy under tags 1
 * to 3, each defaulting to 0.0, plus the Wire ProtoAdapter for it. The adapter leaves out any
 * field equal to 0.0, so a zero field and a missing one decode to the same value. Unrecognised
 * tags are kept as raw bytes in unknownFields and are written back out by both encoders.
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
import okio.ByteString
import kotlin.DeprecationLevel

/**
 * Where the POS device is, as sent with a payment request's options.
 */
public class Location(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0
  )
  public val latitude: Double = 0.0,
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 1
  )
  public val longitude: Double = 0.0,
  @field:WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 2
  )
  public val accuracy: Double = 0.0,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<Location, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN
  )
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  /**
   * Kotlin compares these Doubles by IEEE rules, so a NaN in any field makes two instances unequal
   * unless they are the same object.
   */
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is Location) return false
    if (unknownFields != other.unknownFields) return false
    if (latitude != other.latitude) return false
    if (longitude != other.longitude) return false
    if (accuracy != other.accuracy) return false
    return true
  }

  /**
   * The hash is built from the unknown fields and the three doubles, multiplying by 37 at each
   * step. It is computed once and kept in the inherited hashCode field, where 0 means not yet
   * computed.
   */
  public override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + latitude.hashCode()
      result = result * 37 + longitude.hashCode()
      result = result * 37 + accuracy.hashCode()
      hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // Unlike the list in ListTerminalsResponse, every field is printed even when it is 0.0, e.g.
    // "Location{latitude=0.0, longitude=0.0, accuracy=0.0}".
    result += """latitude=$latitude"""
    result += """longitude=$longitude"""
    result += """accuracy=$accuracy"""
    return result.joinToString(prefix = "Location{", separator = ", ", postfix = "}")
  }

  public fun copy(
    latitude: Double = this.latitude,
    longitude: Double = this.longitude,
    accuracy: Double = this.accuracy,
    unknownFields: ByteString = this.unknownFields
  ): Location = Location(latitude, longitude, accuracy, unknownFields)

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<Location> = object : ProtoAdapter<Location>(
      FieldEncoding.LENGTH_DELIMITED, 
      Location::class, 
      "type.googleapis.com/com.melvavik.cloud.payments.client.api.v1.Location", 
      PROTO_3, 
      null, 
      "com/melvavik/cloud/payments/client/api/v1/common.proto"
    ) {
      public override fun encodedSize(value: Location): Int {
        var size = value.unknownFields.size
        // Double.equals compares bit patterns, so -0.0 and NaN count as different from 0.0 and are
        // written. Each written field takes 9 bytes: a one-byte tag and eight bytes of fixed64.
        // For example, latitude 51.5 with the other two fields at 0.0 gives 9 bytes plus the
        // unknown bytes.
        if (!value.latitude.equals(0.0)) size += ProtoAdapter.DOUBLE.encodedSizeWithTag(1,
            value.latitude)
        if (!value.longitude.equals(0.0)) size += ProtoAdapter.DOUBLE.encodedSizeWithTag(2,
            value.longitude)
        if (!value.accuracy.equals(0.0)) size += ProtoAdapter.DOUBLE.encodedSizeWithTag(3,
            value.accuracy)
        return size
      }

      public override fun encode(writer: ProtoWriter, value: Location) {
        if (!value.latitude.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 1,
            value.latitude)
        if (!value.longitude.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 2,
            value.longitude)
        if (!value.accuracy.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 3,
            value.accuracy)
        writer.writeBytes(value.unknownFields)
      }

      // This writes in reverse order, unknown bytes first and then tags 3, 2 and 1, so the
      // finished bytes come out in the same order as the forward encoder's.
      public override fun encode(writer: ReverseProtoWriter, value: Location) {
        writer.writeBytes(value.unknownFields)
        if (!value.accuracy.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 3,
            value.accuracy)
        if (!value.longitude.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 2,
            value.longitude)
        if (!value.latitude.equals(0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 1,
            value.latitude)
      }

      // A field missing from the input stays 0.0; if a tag appears more than once, the last value
      // read wins.
      public override fun decode(reader: ProtoReader): Location {
        var latitude = 0.0
        var longitude = 0.0
        var accuracy = 0.0
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> latitude = ProtoAdapter.DOUBLE.decode(reader)
            2 -> longitude = ProtoAdapter.DOUBLE.decode(reader)
            3 -> accuracy = ProtoAdapter.DOUBLE.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return Location(
          latitude = latitude,
          longitude = longitude,
          accuracy = accuracy,
          unknownFields = unknownFields
        )
      }

      // Only the unknown bytes are dropped; the three coordinates are kept as they are.
      public override fun redact(value: Location): Location = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
