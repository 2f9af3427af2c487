/*
 * Models HTTP and network failures as error details that carry a user-facing message plus a
 * debugging map of status code and raw message. Fixed subclasses cover known status codes and
 * connection problems. otherNetworkError classifies an arbitrary status code and message, checking
 * the message for whitelist text before it looks at the status code.
 */
package com.melvavik.ono.common.modules.transaction.models

import com.melvavik.ono.common.models.Translatable
import com.melvavik.ono.common.utils.Messages
import java.util.Locale

/**
 * The statusCode and message are also handed to ErrorDetails as a map keyed "statusCode" and
 * "message", and either value may be null.
 */
sealed class Http(userDescription: Translatable, val statusCode: Int?, message: String?) : ErrorDetails(
    userDescription,
    mapOf(
        "statusCode" to statusCode,
        "message" to message
    )
) {
    class Forbidden(message: String? = null) : Http(Messages.Error.MERCHANT_NOT_SETUP, 403, message)
    class InternalServerError(statusCode: Int?, message: String?) : Http(Messages.Error.internalServerError(statusCode), statusCode, message)
    class NotFound(message: String? = null) : Http(Messages.Error.NOT_FOUND, 404, message)
    class Unauthorized(message: String? = null) : Http(Messages.Error.MERCHANT_NOT_AUTHORIZED, 401, message)
    class Unknown(statusCode: Int?, message: String?) : Http(Messages.Error.networkError(message), statusCode, message)

    class NoConnection(statusCode: Int?, message: String?) : Http(Messages.Error.NO_INTERNET_CONNECTION, statusCode, message)
    class ConnectionTimeout(statusCode: Int?, message: String?) : Http(Messages.Error.NO_RESPONSE_FROM_SERVER, statusCode, message)
    class IOError(statusCode: Int?, message: String?) : Http(Messages.Error.IO_ERROR, statusCode, message)

    class NullOnoAuthenticationToken(statusCode: Int?) : Http(Messages.Error.NULL_ONO_AUTH_TOKEN_FROM_CORE, statusCode, null)
    class NoMerchantId : Http(Messages.Error.NULL_ONO_MERCHANT_ID, null, null)

    class NotWhitelisted(userDescription: Translatable, errorMessage: String, statusCode: Int?) : Http(userDescription, statusCode, errorMessage)

    companion object {
        private const val CORE_WHITE_LIST_ERROR_SUBSTRING = "card machine does not belong to your business"
        private const val ONO_WHITE_LIST_ERROR_SUBSTRING = "unknown terminal serial"

        fun otherNetworkError(statusCode: Int?, message: String?) : Http {
            return when {
                // Message checks run first and ignore case, so a 500 whose message contains the
                // serial marker still becomes NotWhitelisted rather than InternalServerError.
                message?.contains(ONO_WHITE_LIST_ERROR_SUBSTRING, true) == true -> NotWhitelisted(terminalNotWhitelistedWithSerialNo(message), message, statusCode)
                message?.contains(CORE_WHITE_LIST_ERROR_SUBSTRING, true) == true -> NotWhitelisted(Messages.Error.terminalNotWhitelisted(null), message, statusCode)
                // The range covers 500 to 600 inclusive. A null status code matches none of these
                // branches and falls through to Unknown.
                statusCode in 500..600 -> InternalServerError(statusCode, message)
                statusCode == 401 -> Unauthorized(message)
                statusCode == 403 -> Forbidden(message)
                statusCode == 404 -> NotFound(message)
                else -> Unknown(statusCode, message)
            }
        }

        // Takes the first word after the serial marker as the terminal serial number
        private fun terminalNotWhitelistedWithSerialNo(message: String): Translatable {
            // For the message "Unknown terminal serial ABC123 found", the lowercased text is split
            // on the already lowercase marker, leaving " abc123 found". Trimming and splitting on
            // spaces then gives "abc123", so the reported serial is always lowercase.
            val generatedMessage = message.lowercase(Locale.ROOT)
                .split(ONO_WHITE_LIST_ERROR_SUBSTRING)
                .lastOrNull()
                ?.trim()
                ?.split(" ")
                ?.firstOrNull()
                .let(Messages.Error::terminalNotWhitelisted)

            return generatedMessage
        }
    }
}
