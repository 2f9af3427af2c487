/*
 * Holds a status, a message and raw Gson JSON data, all nullable.
 */
package com.melvavik.ono.android.api.model

import com.google.gson.JsonElement

class ApiResult(val status: Int?, val message: String?, val data: JsonElement?)
