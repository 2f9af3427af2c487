package com.melvavik.shared.data.api

abstract class BaseResponse {
    /**
     * Both fields stay null unless filled by deserialization; a null status fails isSuccessful().
     */
    val status: Int? = null
    val message: String? = null
}
