/*
 * Defines a sealed status hierarchy in which every other status descends from one of three
 * branches: Loading, Success or Error. Callers can branch on the base type, while specific
 * subclasses carry extra values such as a serial number, tip amount, EMV application list or error
 * text. Terminal, Bluetooth, transaction, printing and API statuses each add their own
 * intermediate bases under these branches.
 */
package com.melvavik.shared.data.result

import com.melvavik.ono.common.localisation.Localise
import com.melvavik.ono.common.modules.print.enums.OnoPrinterStatus
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails

/**
 * StatusResult is a base class for the status types that are used when there is some possibility of both success and failure.
 * It is designed to model how some processes have both results and statuses along the way.
 */
sealed class StatusResult {
    open class Loading : StatusResult()

    open class Success : StatusResult()
    /**
     * The error text is optional and open, so data subclasses such as NetworkError can redeclare
     * it as a constructor property; UnableToCancelTransaction passes nothing, which leaves it
     * null.
     */
    abstract class Error(open val error: String? = null) : StatusResult()

    open class CheckingStatus : Loading()
    open class ApiResult : Success()

    abstract class TerminalResult : Success()
    abstract class TerminalError(error: String) : Error(error)

    open class TerminalDisconnectRequested : Loading()
    open class TerminalDisconnectCompleted(error: String) : TerminalError(error)
    open class TerminalDisconnected(error: String) : TerminalError(error)
    open class ConnectionErrorOccurred(error: String) : TerminalError(error)
    open class TerminalAddressNotFound(error: String) : TerminalError(error)

    abstract class BluetoothResult: Success()
    abstract class BluetoothError(error: String): Error(error)
    open class BluetoothStatusError(error: String) : BluetoothError(error)

    open class PrintingResult : Success()
    open class PrinterError(error: String, status: OnoPrinterStatus) : Error(error)

    data class BluetoothStatusUpdated(val enabled: Boolean) : BluetoothResult()

    data class TerminalConnected(val serialNumber: String) : TerminalResult()
    open class FoundTerminalsUpdated : TerminalResult()
    open class TerminalUpdated(val serialNumber: String) : TerminalResult()
    data class TipEntered(val tipAmount: Int) : TerminalResult()
    /**
     * Although it carries error text, it derives from TerminalResult, so a DataResult holding it
     * reports succeeded rather than failed.
     */
    open class TipEntryFailed(val error: String) : TerminalResult()
    open class RemoveCard : Success()
    open class UnableToCancelTransaction : Error()

    open class UpdateConnectingToAvailableTerminal : TerminalResult()
    open class UpdateComplete : TerminalResult()
    open class UpdateError(error: String): TerminalError(error)


    abstract class TransactionResult : Success()
    open class TransactionUpdated : TransactionResult()
    open class TransactionRequiresUserToRetryOrQuit : TransactionResult()
    open class TransactionRequiresSignature : TransactionResult()
    open class TransactionShowAssurancePrompt : TransactionResult()
    open class TransactionRetryingAuth : TransactionResult()
    open class LastTransactionCompleted : TransactionResult()
    open class TransactionCompleted : TransactionResult()
    data class TransactionEMVSelection(val emvApplicationsList: List<String>?) : TransactionResult()

    abstract class TransactionError(error: String) : StatusResult.Error(error)

    /**
     * Keeps an optional structured error next to the plain message that is passed up to Error.
     */
    open class TransactionErrorState(
        error: String,
        val transactionError: com.melvavik.ono.common.modules.transaction.models.TransactionError?
    ) : StatusResult.TransactionError(error)

    open class TransactionStartFailed(error: String) : StatusResult.TransactionError(error)
    open class CardRemoved() : StatusResult.Success()
    /**
     * If the ErrorDetails or its userDescription is null, the message falls back to the localised
     * not-found string, which is looked up when the instance is constructed.
     */
    open class LastTransactionNotFound(val transactionError: ErrorDetails?
    ) : StatusResult.TransactionError(transactionError?.userDescription?: Localise.string("transactionErrors_transaction_not_found","Transaction not found"))

    /**
     * Uses the same fallback rule as LastTransactionNotFound, but with the localised failure
     * string.
     */
    open class LastTransactionError(val transactionError: ErrorDetails?
    ) : StatusResult.TransactionError(transactionError?.userDescription?: Localise.string("transactionErrors_failed","Transaction Failed"))


    abstract class ApiError(error: String): Error(error)
    /**
     * Redeclaring error as an override makes it a primary constructor property, so the data class
     * includes it in equals, hashCode and toString.
     */
    data class NetworkError(override val error: String): ApiError(error)
    /**
     * Both the code and the message take part in equality, so two server errors with the same text
     * but different codes are not equal.
     */
    data class ServerError(val code: Int, override val error: String): ApiError(error)
    class UnknownError(error: String): ApiError(error)

    open class Printing : Loading()

    open class PrinterAvailable : Success()
    open class PrinterBusy : Loading()
    open class PrintingError(error: String) : Error(error)
    open class PrintProgress(progress: Int) : Loading()
}
