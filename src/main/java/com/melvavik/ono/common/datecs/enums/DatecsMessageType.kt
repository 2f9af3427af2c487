/*
 * Lists the message kinds exchanged with the peer and converts each to and from the single command
 * byte carried in a packet. Requests mostly use uppercase ASCII letters and responses lowercase,
 * with NullRequest as the zero byte.
 */
package com.melvavik.ono.common.datecs.enums

enum class DatecsMessageType {
    NullRequest,
    ChargeRequest,
    ChargeResponse,
    TipRequest,
    TipResponse,
    TerminalRequest,
    TerminalResponse,
    ProgressResponse,
    CancelRequest,
    WebRequest,
    WebResponse,
    TransactionDismissed,
    TransactionRequest,
    TransactionResponse,
    PrintRequest,
    PrinterStatusRequest,
    PrinterStatusResponse,

    ;

    /**
     * All codes are ASCII, so the final toByte keeps each value unchanged; for instance
     * ChargeRequest becomes 67.
     */
    fun toByte() = when (this) {
        NullRequest -> 0
        ChargeRequest -> 'C'.code
        ChargeResponse -> 'c'.code
        TipRequest -> 'T'.code
        TipResponse -> 't'.code
        TerminalRequest -> 'R'.code
        TerminalResponse -> 'r'.code
        ProgressResponse -> 'p'.code
        CancelRequest -> 'X'.code
        WebRequest -> 'W'.code
        WebResponse -> 'w'.code
        TransactionDismissed -> 'D'.code
        TransactionRequest -> 'a'.code
        TransactionResponse -> 'N'.code
        PrintRequest -> 'P'.code
        PrinterStatusRequest -> 'S'.code
        PrinterStatusResponse -> 's'.code
    }.toByte()

    companion object {
        // Unknown bytes, zero included, decode as NullRequest, so toByte followed by fromByte
        // returns every constant unchanged, while an unrecognised command on the wire becomes
        // NullRequest.
        fun fromByte(x: Byte): DatecsMessageType = when (x.toInt()) {
            'C'.code -> ChargeRequest
            'c'.code -> ChargeResponse
            'T'.code -> TipRequest
            't'.code -> TipResponse
            'R'.code -> TerminalRequest
            'r'.code -> TerminalResponse
            'p'.code -> ProgressResponse
            'X'.code -> CancelRequest
            'W'.code -> WebRequest
            'w'.code -> WebResponse
            'D'.code -> TransactionDismissed
            'a'.code -> TransactionRequest
            'N'.code -> TransactionResponse
            'P'.code -> PrintRequest
            'S'.code -> PrinterStatusRequest
            's'.code -> PrinterStatusResponse
            else -> NullRequest
        }
    }
}
