@file:JvmName("BaseResponseKt")

package com.melvavik.shared.data.api

fun BaseResponse.isSuccessful(): Boolean {
    // Inclusive range: 200 and 209 pass, while 210 or null fail.
    val rangeTwoHundred = 200..209
    return status in rangeTwoHundred
}
