/*
 * Turns DataResult emissions about Bluetooth, the terminal and transactions into ViewState values
 * held in four MediatorLiveData holders. Each handle method switches on the StatusResult subtype
 * in dataResult.result and converts any payload into a binding with a converter. It then publishes
 * a SUCCESS, LOADING or ERROR state. Error states carry an ErrorBinding whose type comes from the
 * private mapping helpers at the end of the class. The handlers assign value directly, so they
 * must be called on the main thread, as LiveData's setValue requires.
 */
package com.melvavik.payments.sdk.presentation.common

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel

import com.melvavik.ono.common.bluetooth.listeners.BluetoothStatus
import com.melvavik.ono.common.bluetooth.models.BluetoothErrorDetails
import com.melvavik.ono.common.modules.terminal.enums.ConnectionType
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.transaction.models.ATransaction
import com.melvavik.ono.common.modules.transaction.models.Cancelled
import com.melvavik.ono.common.modules.transaction.models.Declined
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.modules.transaction.models.Http
import com.melvavik.ono.common.modules.transaction.models.Invalid
import com.melvavik.ono.common.modules.transaction.models.OnoTransactionLookupResult
import com.melvavik.ono.common.modules.transaction.models.RKIError
import com.melvavik.ono.common.modules.transaction.models.SwitchReject
import com.melvavik.ono.common.modules.transaction.models.TerminalError
import com.melvavik.ono.common.modules.transaction.models.TimedOut
import com.melvavik.ono.common.modules.transaction.models.TransactionErrorDetails
import com.melvavik.ono.common.modules.transaction.models.Unclassified
import com.melvavik.payments.sdk.presentation.ViewState
import com.melvavik.payments.sdk.presentation.ViewState.Status
import com.melvavik.payments.sdk.presentation.binding.bluetooth.BluetoothBindingConverter
import com.melvavik.payments.sdk.presentation.binding.bluetooth.BluetoothStatusBinding
import com.melvavik.payments.sdk.presentation.binding.bluetooth.isBluetoothOn
import com.melvavik.payments.sdk.presentation.binding.terminal.TerminalBinding
import com.melvavik.payments.sdk.presentation.binding.terminal.TerminalConverter
import com.melvavik.payments.sdk.presentation.binding.transaction.ATransactionBinding
import com.melvavik.payments.sdk.presentation.binding.transaction.TransactionConverter
import com.melvavik.payments.sdk.screens.error.data.ErrorBinding
import com.melvavik.payments.sdk.screens.error.data.ErrorType
import com.melvavik.payments.sdk.screens.error.data.TerminalErrorType
import com.melvavik.payments.sdk.screens.error.data.TransactionErrorType
import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.data.result.StatusResult
import com.melvavik.shared.extensions.TAG

import timber.log.Timber

/**
 * Subclasses pass results into the protected handlers, which are the only writers of the four
 * holders shown here. Both transaction handlers write the same _transaction holder, so the handler
 * that ran last decides what observers see.
 */
abstract class BaseViewModel : ViewModel() {
    /**
     * Written only by handleBluetoothStatusResult; its latest data also feeds _bluetoothEnabled.
     */
    private val _bluetoothStatus: MediatorLiveData<ViewState<BluetoothStatusBinding>> = MediatorLiveData()
    private val _terminal: MediatorLiveData<ViewState<TerminalBinding>> = MediatorLiveData()
    private val _transaction: MediatorLiveData<ViewState<ATransactionBinding>> = MediatorLiveData()
    /**
     * Never fed from a result directly: handleBluetoothStatusResult recomputes it at the end of
     * every call from whatever _bluetoothStatus holds at that point.
     */
    private val _bluetoothEnabled: MediatorLiveData<ViewState<Boolean>> = MediatorLiveData()

    /**
     * The getters return the mutable MediatorLiveData itself rather than a LiveData view, so
     * subclasses can expose it or attach their own sources to it.
     */
    protected fun get_bluetoothStatus(): MediatorLiveData<ViewState<BluetoothStatusBinding>> = _bluetoothStatus
    protected fun get_terminal(): MediatorLiveData<ViewState<TerminalBinding>>  = _terminal
    protected fun get_transaction(): MediatorLiveData<ViewState<ATransactionBinding>>  = _transaction
    protected fun get_bluetoothEnabled(): MediatorLiveData<ViewState<Boolean>>  = _bluetoothEnabled

    /**
     * Publishes the Bluetooth state and then always refreshes _bluetoothEnabled, including for
     * result types the when ignores.
     */
    protected fun handleBluetoothStatusResult(dataResult: DataResult<BluetoothStatus>) {
        Timber.tag(TAG()).d("handleBluetoothStatusResult ${dataResult.result?.javaClass?.simpleName}")
        // Result types not listed fall to the empty else branch. They leave _bluetoothStatus
        // untouched, but the last statement still republishes _bluetoothEnabled from the previous
        // value.
        when (dataResult.result) {
            is StatusResult.BluetoothResult -> {
                // The ?.let turns missing data into a null binding, so a SUCCESS state can still
                // carry null data.
                _bluetoothStatus.value = ViewState(status = Status.SUCCESS, data = dataResult.data?.let {
                    BluetoothBindingConverter.fromData(
                        it
                    )
                }
                )
            }
            is StatusResult.Loading -> {
                _bluetoothStatus.value = ViewState(status = Status.LOADING, data = dataResult.data?.let {
                    BluetoothBindingConverter.fromData(
                        it
                    )
                }
                )
            }
            is StatusResult.BluetoothError -> {
                _bluetoothStatus.value = ViewState(status = Status.ERROR, data = dataResult.data?.let {
                    BluetoothBindingConverter.fromData(
                        it
                    )
                }, error = ErrorBinding().apply {
                    // Every BluetoothError is reported as BLUETOOTH_OFF, whatever caused it; only
                    // the message in error differs.
                    type = ErrorType.TerminalError(TerminalErrorType.BLUETOOTH_OFF)
                    // The explicit cast repeats the type already matched by this branch, to reach
                    // the BluetoothError's error message.
                    error = (dataResult.result as StatusResult.BluetoothError).error
                })
            }
            else -> {}
        }

        // Status is always SUCCESS, even after a LOADING or ERROR Bluetooth state. For example, a
        // BluetoothError with null data leaves a null binding here, so observers get SUCCESS with
        // null data rather than false.
        _bluetoothEnabled.value = ViewState(status = Status.SUCCESS, data = _bluetoothStatus.value?.data?.isBluetoothOn())
    }

    /**
     * Maps terminal results onto _terminal the same way the Bluetooth handler does, but it has no
     * derived second holder to update.
     */
    protected fun handleTerminalResult(dataResult: DataResult<Terminal>) {
        Timber.tag(TAG()).d("handleTerminalResult ${dataResult.result?.javaClass?.simpleName}")
        when (dataResult.result) {
            is StatusResult.TerminalResult -> {
                _terminal.value = ViewState(status = Status.SUCCESS, data = dataResult.data?.let {
                    TerminalConverter.fromData(
                        it
                    )
                }
                )
            }
            is StatusResult.Loading -> {
                _terminal.value = ViewState(status = Status.LOADING, data = dataResult.data?.let {
                    TerminalConverter.fromData(
                        it
                    )
                }
                )
            }
            is StatusResult.TerminalError -> {
                _terminal.value = ViewState(status = Status.ERROR, data = dataResult.data?.let {
                    TerminalConverter.fromData(
                        it
                    )
                }, error = ErrorBinding().apply {
                    // The connection type comes from the terminal data. When data is null, null is
                    // passed explicitly, so the BLUETOOTH default in getTerminalErrorType does not
                    // apply. Null is never CLOUD_INTEGRATION, so such an error becomes
                    // TERMINAL_CONNECTION unless it is an update or disconnect result.
                    type = ErrorType.TerminalError(getTerminalErrorType(dataResult.result as StatusResult.TerminalError, dataResult.data?.connectionType))
                    error = (dataResult.result as StatusResult.TerminalError).error
                })
            }
            else -> {}
        }
    }

    /**
     * Every branch builds a fresh binding from the converter, so flags are not carried over from
     * the previous value. For example, a prompt set by RemoveCard stays in a later emission only
     * if that emission's branch or the converter sets it again.
     */
    protected fun <T : ATransaction> handleTransactionResult(dataResult: DataResult<T>) {
        Timber.tag(TAG()).d("handleTransactionResult ${dataResult.result?.javaClass?.simpleName}")
        // The when takes the first matching branch. If a result type also extends a later-listed
        // type, reordering these branches changes which flags get set.
        when (dataResult.result) {
            is StatusResult.TransactionRequiresUserToRetryOrQuit -> {
                // Retry and card prompts are published as SUCCESS states with a flag. The ?.apply
                // sets the flag only when the converter returns a non-null binding.
                _transaction.value = ViewState(
                    status = Status.SUCCESS, data = dataResult.data?.let {
                        TransactionConverter.fromData(
                            it
                        )?.apply {
                            // Set true here and false by TransactionRetryingAuth below, so the
                            // retry prompt shows between those two results.
                            shouldShowRetry = true
                        }
                    }
                )
            }
            is StatusResult.RemoveCard -> {
                _transaction.value = ViewState(
                    status = Status.SUCCESS, data = dataResult.data?.let {
                        TransactionConverter.fromData(
                            it
                        )?.apply {
                            // Set true here and false by the CardRemoved branch that follows.
                            promptRemoveCard = true
                        }
                    }
                )
            }
            is StatusResult.CardRemoved -> {
                _transaction.value = ViewState(
                    status = Status.SUCCESS, data = dataResult.data?.let {
                        TransactionConverter.fromData(
                            it
                        )?.apply {
                            promptRemoveCard = false
                        }
                    }
                )
            }
            is StatusResult.TransactionRetryingAuth -> {
                _transaction.value = ViewState(
                    status = Status.SUCCESS, data = dataResult.data?.let {
                        TransactionConverter.fromData(
                            it
                        )?.apply {
                            // Clearing the flag tells the screen that the retry chosen after a
                            // TransactionRequiresUserToRetryOrQuit prompt is now running.
                            shouldShowRetry = false
                        }
                    }
                )
            }
            is StatusResult.TransactionResult -> {
                _transaction.value = ViewState(
                    status = Status.SUCCESS, data = dataResult.data?.let {
                        TransactionConverter.fromData(
                            it
                        )?.apply {
                            // True only when the result is also a TransactionCompleted; any other
                            // TransactionResult publishes isCompleted as false.
                            isCompleted = dataResult.result is StatusResult.TransactionCompleted
                        }
                    }
                )
            }
            is StatusResult.Loading -> {
                _transaction.value = ViewState(status = Status.LOADING, data = dataResult.data?.let {
                    TransactionConverter.fromData(
                        it
                    )
                }
                )
            }
            is StatusResult.TransactionError -> {
                // The error type is derived from the result alone, while the payment type comes
                // from the data and is null when data is missing.
                _transaction.value = ViewState(status = Status.ERROR, data = dataResult.data?.let {
                    TransactionConverter.fromData(
                        it
                    )
                }, error = ErrorBinding().apply {
                    type = ErrorType.TransactionError(
                        getTransactionErrorTypeFromDetails(
                            dataResult.result as StatusResult.TransactionError
                        ),
                        dataResult.data?.paymentType
                    )

                    error = (dataResult.result as StatusResult.TransactionError).error
                })
            }

            is StatusResult.UnableToCancelTransaction -> {
                Timber.tag(TAG()).d("set show cancel failed to true")
                // Published as ERROR but without an ErrorBinding, unlike the TransactionError
                // branch. Observers learn of the failed cancel only through shouldShowCancelFailed
                // on the binding.
                _transaction.value = ViewState(
                    status = Status.ERROR, data = dataResult.data?.let {
                        TransactionConverter.fromData(
                            it
                        )?.apply {
                            shouldShowCancelFailed = true
                        }
                    }
                )
            }
            else -> {}
        }
    }


    /**
     * Handles a lookup of the previous transaction and writes into the same _transaction holder as
     * handleTransactionResult. Lookup data is converted with bindingFromTransactionLookupData
     * instead of fromData.
     */
    protected fun handleLastTransactionResult(dataResult: DataResult<OnoTransactionLookupResult>) {
        Timber.tag(TAG()).d("handleLastTransactionResult ${dataResult.result?.javaClass?.simpleName}")
        when (dataResult.result) {
            is StatusResult.LastTransactionCompleted -> {
                _transaction.value = ViewState(
                    status = Status.SUCCESS, data = dataResult.data?.let {
                        TransactionConverter.bindingFromTransactionLookupData(it)?.apply {
                            // A completed lookup always marks the binding completed, unlike
                            // handleTransactionResult, which sets isCompleted only for
                            // TransactionCompleted.
                            isCompleted = true
                        }
                    }
                )
            }
            is StatusResult.Loading -> {
                _transaction.value = ViewState(status = Status.LOADING, data = dataResult.data?.let {
                    TransactionConverter.bindingFromTransactionLookupData(it)
                }
                )
            }
            is StatusResult.LastTransactionError,
            is StatusResult.LastTransactionNotFound -> {
                // LastTransactionError and LastTransactionNotFound are handled alike. The cast
                // below treats both as StatusResult.TransactionError, and the mapping helper has a
                // branch for each.
                _transaction.value = ViewState(status = Status.ERROR, data = dataResult.data?.let {
                    TransactionConverter.bindingFromTransactionLookupData(it)
                }, error = ErrorBinding().apply {
                    // Without lookup data, report a generic failure with the result's own error message
                    type = if (dataResult.data != null) {
                        // With lookup data, the specific error type comes from the result's own
                        // transactionError, through the helper overloads.
                        ErrorType.TransactionError(
                            getTransactionErrorTypeFromDetails(
                                dataResult.result as StatusResult.TransactionError
                            ),
                            dataResult.data?.paymentType
                        )
                    } else {
                        ErrorType.TransactionError(
                            TransactionErrorType.FAILED,
                            null
                        )
                    }
                    // With lookup data, the message is the lookup's userDescription. That value
                    // may itself be null, which leaves error null even though data exists.
                    error = if (dataResult.data != null) {
                        dataResult.data?.errorDetails?.userDescription
                    } else {
                        (dataResult.result as StatusResult.TransactionError).error
                    }
                })
            }
            else -> {}
        }
    }

    /**
     * First-level dispatch: start failures map straight to FAILED. State and lookup errors pass
     * their details to the overload below. For example, a TransactionErrorState whose
     * transactionError is null passes null, which matches no branch below and yields UNKNOWN. Any
     * other TransactionError subtype is also UNKNOWN.
     */
    private fun getTransactionErrorTypeFromDetails(result: StatusResult.TransactionError): TransactionErrorType {
        return when (result) {
            is StatusResult.TransactionStartFailed -> TransactionErrorType.FAILED
            is StatusResult.TransactionErrorState -> getTransactionErrorTypeFromDetails(result.transactionError?.errorDetails)
            is StatusResult.LastTransactionError -> getTransactionErrorTypeFromDetails(result.transactionError)
            is StatusResult.LastTransactionNotFound -> getTransactionErrorTypeFromDetails(result.transactionError)
            else -> TransactionErrorType.UNKNOWN
        }
    }

    /**
     * Maps an ErrorDetails hierarchy to a screen error type, checking nested subtypes before each
     * family's fallback. Several kinds share a type: TerminalError.Timeout,
     * TerminalError.PinTimeout and TimedOut's fallback all give TIMED_OUT. ChargeDeclined is
     * tested before the broader TransactionErrorDetails branch, so moving it later could turn it
     * into TRANSACTION_ERROR_DETAILS. A null argument yields UNKNOWN.
     */
    private fun getTransactionErrorTypeFromDetails(errorDetails: ErrorDetails?): TransactionErrorType {
        return when (errorDetails) {
            is Unclassified -> TransactionErrorType.UNCLASSIFIED
            is SwitchReject -> when (errorDetails) {
                is SwitchReject.AuthorizationFailed -> TransactionErrorType.SWITCH_UNAUTHORISED
                is SwitchReject.TerminalUpdateRequired -> TransactionErrorType.UPDATE_REQUIRED
                else -> TransactionErrorType.SWITCH_REJECT
            }
            is Cancelled -> TransactionErrorType.CANCELLED
            is TimedOut -> when (errorDetails) {
                is TimedOut.DuringApplicationSelection -> TransactionErrorType.APP_SELECTION_TIMED_OUT
                is TimedOut.DuringSignature -> TransactionErrorType.SIGNATURE_TIMED_OUT
                is TimedOut.DuringCancellation -> TransactionErrorType.CANCEL_UNDETERMINED
                else -> TransactionErrorType.TIMED_OUT
            }
            is Http -> when (errorDetails) {
                is Http.NoConnection,
                is Http.ConnectionTimeout -> TransactionErrorType.HTTP_CONNECTION
                is Http.Unauthorized,
                is Http.NoMerchantId -> TransactionErrorType.HTTP_UNAUTHORISED
                is Http.NotFound -> TransactionErrorType.HTTP_NOT_FOUND
                is Http.InternalServerError -> TransactionErrorType.HTTP_INTERNAL
                is Http.NotWhitelisted -> TransactionErrorType.HTTP_WHITE_LIST
                is Http.IOError -> TransactionErrorType.HTTP_IOEXCEPTION
                else -> TransactionErrorType.HTTP
            }
            is TerminalError -> when (errorDetails) {
                is TerminalError.Disconnected,
                is TerminalError.ReleasedConnection,
                is TerminalError.DeviceReset,
                is TerminalError.Queue -> TransactionErrorType.TERMINAL_DISCONNECTED
                is TerminalError.Timeout -> TransactionErrorType.TIMED_OUT
                is TerminalError.Busy -> TransactionErrorType.TERMINAL_BUSY
                is TerminalError.UpdateFailed -> TransactionErrorType.TERMINAL_UPDATE
                is TerminalError.CardRemoved -> TransactionErrorType.TERMINAL_CARD_REMOVED
                is TerminalError.PinTimeout -> TransactionErrorType.TIMED_OUT
                else -> TransactionErrorType.TERMINAL
            }
            is TransactionErrorDetails.ChargeDeclined -> TransactionErrorType.DECLINED
            is TransactionErrorDetails -> TransactionErrorType.TRANSACTION_ERROR_DETAILS
            is Declined -> TransactionErrorType.DECLINED
            is Invalid -> TransactionErrorType.TRANSACTION_ERROR_DETAILS
            is RKIError -> TransactionErrorType.KEY_INJECTION
            is BluetoothErrorDetails -> TransactionErrorType.BLUETOOTH_DISABLED
            else -> TransactionErrorType.UNKNOWN
        }
    }

    /**
     * Result-type checks come before the connection-type check. A cloud terminal's UpdateError
     * therefore still yields UPDATE_FAILED, and only the remaining cloud errors become
     * CLOUD_TERMINAL_CONNECTION. The BLUETOOTH default is used only when the argument is omitted,
     * and the call in handleTerminalResult always passes one.
     */
    private fun getTerminalErrorType(
        result: StatusResult.TerminalError,
        connectionType: ConnectionType? = ConnectionType.BLUETOOTH
    ): TerminalErrorType {
        return when {
            result is StatusResult.UpdateError -> TerminalErrorType.UPDATE_FAILED
            result is StatusResult.TerminalDisconnectCompleted -> TerminalErrorType.USER_DISCONNECTED_TERMINAL
            connectionType == ConnectionType.CLOUD_INTEGRATION -> TerminalErrorType.CLOUD_TERMINAL_CONNECTION
            else -> TerminalErrorType.TERMINAL_CONNECTION
        }
    }
}
