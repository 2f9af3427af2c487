/*
 * Common base for responses; success means a status within 200..209, and a null status fails.
 */
package com.melvavik.shared.data.api

abstract class BaseResponse {
    val status: Int? = null
    val message: String? = null
}

fun BaseResponse.isSuccessful(): Boolean {
    val rangeTwoHundred = 200..209
    return status in rangeTwoHundred
}
