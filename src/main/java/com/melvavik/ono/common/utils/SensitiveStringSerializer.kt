/*
 * Lets kotlinx.serialization read and write SensitiveString as a plain string primitive holding
 * its raw value, so decoding what was encoded gives back the same value.
 */
package com.melvavik.ono.common.utils

import com.melvavik.ono.common.models.SensitiveString
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object SensitiveStringSerializer : KSerializer<SensitiveString> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("SensitiveString", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: SensitiveString) {
        // Writes the unmasked value, so serialized output holds it in full.
        encoder.encodeString(value.value)
    }

    override fun deserialize(decoder: Decoder): SensitiveString {
        return SensitiveString(decoder.decodeString())
    }
}
