package com.melvavik.ono.common.api.bodies

/**
 * A request body, or the reason why it could not be built.
 */
data class RetrievedBody<T>(val body: T?, val error: String? = null)
