package com.melvavik.ono.android.api.responses

/**
 * The base of every API response body. Subclasses declare their own data and errorMessage.
 */
open class ApiResponseDTO
