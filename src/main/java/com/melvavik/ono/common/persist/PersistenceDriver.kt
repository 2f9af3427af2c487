package com.melvavik.ono.common.persist

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.encodeToJsonElement

/**
 * Entries whose key is not a String, or whose value is null, are dropped rather than encoded.
 */
fun Map<*, *>.toJsonElement(): JsonElement {
    return JsonObject(buildMap {
        for ((key, value) in this@toJsonElement) {
            val keyStr = key as? String ?: continue
            if (value == null) continue
            when (value) {
                is JsonElement -> put(keyStr, value)
                is Number -> put(keyStr, JsonPrimitive(value))
                is String -> put(keyStr, JsonPrimitive(value))
                is Boolean -> put(keyStr, JsonPrimitive(value))
                is Iterable<*> -> put(keyStr, value.toJsonElement())
                is Map<*, *> -> put(keyStr, value.toJsonElement())
                else -> {
                    // If serialization throws, the value's toString() is stored, so one
                    // unencodable value never aborts the whole conversion.
                    val encoded = runCatching { Json.encodeToJsonElement<Any>(value) }.getOrElse { JsonPrimitive(value.toString()) }
                    put(keyStr, encoded)
                }
            }
        }
    })
}

/**
 * Unlike the map version, null elements are kept. They take the fallback branch, which turns them
 * into the string "null" if encoding throws.
 */
fun Iterable<*>.toJsonElement(): JsonArray {
    return JsonArray(map { value ->
        when (value) {
            is JsonElement -> value
            is Number -> JsonPrimitive(value)
            is String -> JsonPrimitive(value)
            is Boolean -> JsonPrimitive(value)
            is Map<*, *> -> value.toJsonElement()
            is Iterable<*> -> value.toJsonElement()
            else -> runCatching { Json.encodeToJsonElement<Any?>(value) }.getOrElse { JsonPrimitive("$value") }
        }
    })
}
