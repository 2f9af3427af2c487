/*
 * Wraps a raw ApiResult by copying its status, message and JSON data. It lets callers read nested
 * values from the data object by a dotted path, and returns an empty string when data is not an
 * object or a path step is missing.
 */
package com.melvavik.ono.android.api.model

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive

class BaseApiResult(apiResult: ApiResult) {

    /**
     * The non-null assertion throws a NullPointerException when the wrapped result has no status.
     */
    var status: Int = apiResult.status!!
    var message: String? = apiResult.message
    var data: JsonElement? = apiResult.data

    fun isValidJson(): Boolean {
        data?.let {
            return it.isJsonObject
        }
        return false
    }

    /**
     * Walks one key per path segment. For example, "a.b" on {"a":{"b":5}} gives "5", while an
     * object or array value comes back as its JSON text.
     */
    fun getJsonForPathAsString(path: String): String {
        if (isValidJson()) {
            // Drops trailing empty segments, so "a.b." is read the same as "a.b".
            val pathObjects = path.split(".").dropLastWhile { it.isEmpty() }.toTypedArray()
            var jsonObject: JsonElement? = data!!.asJsonObject.get(pathObjects[0])
            for (i in 1 until pathObjects.size) {
                if (jsonObject == null) {
                    return ""
                }
                jsonObject = jsonObject.asJsonObject[pathObjects[i]]
            }
            jsonObject?.let {
                return if (jsonObject is JsonPrimitive) {
                    jsonObject.asString
                } else {
                    jsonObject.toString()
                }
            }
        }
        return ""
    }

    fun wasSuccessful(): Boolean {
        return status == 200
    }

}
