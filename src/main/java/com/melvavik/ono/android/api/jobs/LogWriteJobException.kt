/*
 * Carries a failed upload's HTTP message, status code and parsed body.
 */
package com.melvavik.ono.android.api.jobs

import com.melvavik.ono.android.api.responses.ApiResponseDTO

@Suppress("unused")
class LogWriteJobException(
    override val message: String,
    val code: Int,
    val body: ApiResponseDTO?
) : Exception()
