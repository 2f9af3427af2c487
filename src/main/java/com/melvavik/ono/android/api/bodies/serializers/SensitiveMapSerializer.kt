package com.melvavik.ono.android.api.bodies.serializers

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.melvavik.ono.common.models.SensitiveMap
import java.lang.reflect.Type

/**
 * JSON Serializer for [SensitiveMap]s used by the SDKs to be able to convert any values in the map
 * to sensitive values at network request time.
 */
internal class SensitiveMapSerializer(private val revealSecretContent: Boolean = false) :
    JsonSerializer<SensitiveMap> {

    /**
     * Only when revealSecretContent is set are the raw map values written. By default the JSON
     * value is the map's toString() form. A null map becomes JSON null.
     */
    override fun serialize(
        sensitiveMap: SensitiveMap?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement =
        if (revealSecretContent) {
            JsonParser.parseString(Gson().toJson(sensitiveMap?.valueMap))
        } else {
            JsonParser.parseString(Gson().toJson(sensitiveMap?.toString()))
        }
}
