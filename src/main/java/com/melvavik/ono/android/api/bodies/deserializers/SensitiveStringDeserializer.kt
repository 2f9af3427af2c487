/*
 * Reads a JSON value as a String and wraps it in a SensitiveString.
 */
package com.melvavik.ono.android.api.bodies.deserializers

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.melvavik.ono.common.models.SensitiveString
import java.lang.reflect.Type

class SensitiveStringDeserializer : JsonDeserializer<SensitiveString> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): SensitiveString {
        // A fresh Gson skips adapters registered on the outer one; a JSON number becomes its text.
        val data: String = Gson().fromJson(json, String::class.java)
        return SensitiveString(data)
    }
}
