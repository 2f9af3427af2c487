package com.melvavik.ono.android.api.bodies.deserializers

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.melvavik.ono.common.models.SensitiveMap
import java.lang.reflect.Type

class SensitiveMapDeserializer : JsonDeserializer<SensitiveMap> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): SensitiveMap {
        // A new Gson ignores adapters registered on the outer one. Numbers inside are read as text.
        val data = Gson().fromJson<HashMap<String, String>>(json, object : TypeToken<HashMap<String, String>>() {}.type)
        // JSON null yields a null map, so !! throws.
        return SensitiveMap(data!!)
    }

}
