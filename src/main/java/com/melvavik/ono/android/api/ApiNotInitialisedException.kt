package com.melvavik.ono.android.api

/**
 * The API the job needs is not set up yet; the job is retried later.
 */
class ApiNotInitialisedException(cause: Throwable) : Exception(cause)
