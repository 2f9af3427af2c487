/*
 * Exception whose message property returns the text passed at construction.
 */
package com.melvavik.ono.android.api

internal class ApiInterceptorURLParseException(override val message: String) : Exception()
