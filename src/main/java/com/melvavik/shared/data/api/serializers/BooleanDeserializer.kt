/*
 * Gson deserializer that reads a Boolean from either a JSON boolean or a number, where only the
 * numeric value 1 counts as true.
 */
package com.melvavik.shared.data.api.serializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import java.lang.reflect.Type

class BooleanDeserializer : JsonDeserializer<Boolean> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Boolean {
        val statusJsonPrimitive = json as JsonPrimitive
        return when {
            statusJsonPrimitive.isBoolean -> statusJsonPrimitive.asBoolean
            // For a number, 1 or the string "1" gives true, and 0 or 2 gives false; a non-numeric
            // string makes asInt throw NumberFormatException.
            statusJsonPrimitive.asInt == 1 -> true
            else -> false
        }
    }
}
