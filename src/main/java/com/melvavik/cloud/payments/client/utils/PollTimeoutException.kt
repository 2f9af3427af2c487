/*
 * PollFlow raises this when no changed result arrives before its deadline.
 */
package com.melvavik.cloud.payments.client.utils

class PollTimeoutException(message: String, cause: Throwable? = null) :
    Exception(message, cause)
