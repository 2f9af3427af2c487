/*
 * Gson deserializer that wraps a JSON string value in SensitiveString and yields null for numbers
 * or booleans instead of their text.
 */
package com.melvavik.shared.data.api.serializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.melvavik.ono.common.models.SensitiveString
import java.lang.reflect.Type

class SensitiveStringDeserializer : JsonDeserializer<SensitiveString?> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): SensitiveString? {
        // The cast throws ClassCastException when the element is a JSON object or array.
        val csnJsonPrimitive = json as JsonPrimitive
        return when {
            csnJsonPrimitive.isString -> {
                SensitiveString(csnJsonPrimitive.asString)
            }
            else -> null
        }
    }
}
