package com.melvavik.ono.android.api.bodies.serializers

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.melvavik.ono.common.models.SensitiveString
import java.lang.reflect.Type

/**
 * JSON Serializer for [SensitiveString]s used by the SDKs to be able to represent values of type
 * [SensitiveString] as sensitive.
 */
internal class SensitiveStringSerializer(private val revealSecretContent: Boolean = false) : JsonSerializer<SensitiveString> {

    /**
     * Only when revealSecretContent is set is the raw value written. By default the string's
     * toString() form is sent instead. A null input becomes JSON null.
     */
    override fun serialize(
        sensitiveString: SensitiveString?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement = if (revealSecretContent) {
        JsonParser.parseString(Gson().toJson(sensitiveString?.value))
    } else {
        JsonParser.parseString(Gson().toJson(sensitiveString?.toString()))
    }
}
