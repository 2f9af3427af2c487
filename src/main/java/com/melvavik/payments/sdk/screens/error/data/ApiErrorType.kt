/*
 * Two kinds of API error: a general API error and a network error.
 */
package com.melvavik.payments.sdk.screens.error.data

enum class ApiErrorType {
    API_ERROR,
    API_NETWORK
}
