package com.melvavik.shared.data.api

/**
 * The body of a non-2xx core API response; fetch() reads its message.
 */
class ErrorResponse : BaseResponse()
