/*
 * Holds the string keys used to label print error codes and messages.
 */
package com.melvavik.ono.common.cloud.client.service

object CloudClientConstants {
    val PRINT_ERROR_CODE = "error_code"
    val PRINT_ERROR_MESSAGE = "error_message"
}
