/*
 * Models API failures as a sealed hierarchy. The four local variants carry only a message, an
 * empty field map and no code. Server carries a numeric code and an optional message and
 * field-error pair. toString joins the code and the message.
 */
package com.melvavik.ono.android.api.model

sealed class ApiError(code: Int?, errors: Pair<String, Map<String, String?>>?) {
    val code: Int? = code
    val message: String? = errors?.first
    val errorMap: Map<String, String?>? = errors?.second

    override fun toString(): String {
        return "$code: $message"
    }

    class Error(message:String): ApiError(null, Pair(message, emptyMap()))
    class Connection(message:String): ApiError(null, Pair(message, emptyMap()))
    class Timeout(message:String): ApiError(null, Pair(message, emptyMap()))
    class IOError(message:String): ApiError(null, Pair(message, emptyMap()))
    class Server(code: Int, errors: Pair<String, Map<String, String?>>?): ApiError(code, errors)
}
