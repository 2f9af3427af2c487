package com.melvavik.ono.android.api.bodies.serializers

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.melvavik.ono.common.modules.transaction.models.Signature
import java.lang.reflect.Type

/**
 * JSON Serializer for [Signature]s used by the SDKs to be able to represent values of type
 * [Signature] as strings when sending the [Signature] object to the backend.
 */
class SignatureSerializer : JsonSerializer<Signature?> {
    override fun serialize(
        signature: Signature?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        // toJson quotes serializedString, so parsing it back yields a JSON string primitive. A
        // null signature or a null serializedString yields JSON null.
        return JsonParser.parseString(
            Gson().toJson(
                ( signature?.serializedString )
            )
        )
    }

}
