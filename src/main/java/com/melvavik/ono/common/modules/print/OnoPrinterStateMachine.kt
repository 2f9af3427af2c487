/*
 * Handles the printer module's actions, turning each one into a new PrinterStateData plus
 * follow-up commands or actions rather than driving the printer directly. At startup it asks
 * whether a printer command driver is present. If one is, it issues a status check guarded by a
 * scheduled timeout; if not, the status becomes NoDevice. A Print action only yields a
 * PrintReceipt command when the status is Ready. Every finished print stores its result and
 * requests a fresh status check.
 */
package com.melvavik.ono.common.modules.print

import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.models.OnoPrintRequest
import com.melvavik.ono.common.modules.print.enums.OnoPrinterStatus
import com.melvavik.ono.common.modules.print.enums.toPrinterStatus
import com.melvavik.ono.common.modules.print.models.OnoPrintResult
import com.melvavik.ono.common.modules.timing.TimingCommands
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.StateMachine
import com.melvavik.ono.common.store.StateMachineResult
import com.melvavik.ono.common.store.StoreActions
import com.melvavik.ono.common.store.StoreData

import com.melvavik.ono.common.store.StoreCommands

object OnoPrinterStateMachine: StateMachine<OnoPrinterStateMachine.PrinterStateData> {

    val TAG = "OnoSDK> ReceiptStateMachine>"

    override val name = "Receipt"
    override val initialState = OnoPrinterStateMachine.PrinterStateData()

    /**
     * printResult stays set after a print finishes or fails until a print is accepted in Ready or
     * a status timeout clears it.
     */
    data class PrinterStateData(
        val isPrinterCommandDriverPresent: Boolean = false,
        val printResult: OnoPrintResult? = null,
        val printerStatus: OnoPrinterStatus = OnoPrinterStatus.Unknown,
    ) : StoreData

    override fun consumeAction(storeData: StoreData, action: Action): StateMachineResult<PrinterStateData> {
        val state = castStoreData(storeData)
        // Actions are matched by type in order; anything not listed falls through to
        // unhandledOrIgnored.
        return when {
            action is StoreActions.InitialState -> checkPrinterCommandDriverPresence(state)
            action is StoreCommands.CommandDriverPresence -> isPrinterCommandDriverPresent(state, action)
            action is OnoPrinterActions.Print -> printReceipt(state, action)
            action is OnoPrinterActions.PrintStarted -> printStarted(state)
            action is OnoPrinterActions.PrintFinished -> printFinished(state, action)
            action is OnoPrinterActions.CheckPrinterStatus -> checkPrinterStatus(state)
            action is OnoPrinterActions.PrinterStatus -> printerStatus(state, action)
            action is OnoPrinterActions.CheckPrinterStatusTimeout -> checkPrinterStatusTimeout(state)
            else -> unhandledOrIgnored(state, action, OnoPrinterActions::class)
        }
    }

    // Presence

    private fun checkPrinterCommandDriverPresence(state: PrinterStateData): StateMachineResult<PrinterStateData> {
        // State is left unchanged; only a question about OnoPrinterCommandDriver is emitted, and
        // isPrinterCommandDriverPresent handles the matching CommandDriverPresence action.
        return StateMachineResult(state, listOf(StoreActions.IsCommandDriverPresent(OnoPrinterCommandDriver::class)))
    }

    private fun isPrinterCommandDriverPresent(state: PrinterStateData, action: StoreCommands.CommandDriverPresence): StateMachineResult<PrinterStateData> {
        val commandDriverType = action.commandDriverClass
        // Presence answers about other driver classes leave this state untouched.
        if (commandDriverType == OnoPrinterCommandDriver::class) {
            // If the driver is present, a CheckPrinterStatus action follows so the status can
            // leave Unknown; if it is absent, the status goes straight to NoDevice with nothing
            // further queued.
            return if (action.isCommandDriverPresent) {
                StateMachineResult(
                    state.copy(
                        isPrinterCommandDriverPresent = true
                    ),
                    listOf(
                        OnoPrinterActions.CheckPrinterStatus
                    )
                )
            }
            else {
                StateMachineResult(
                    state.copy(
                        isPrinterCommandDriverPresent = false,
                        printerStatus = OnoPrinterStatus.NoDevice
                    )
                )
            }
        }
        else {
            return StateMachineResult(state)
        }

    }

    // Printer Status

    private fun checkPrinterStatus(state: PrinterStateData): StateMachineResult<PrinterStateData> {
        val isPrinterCommandDriverPresent = state.isPrinterCommandDriverPresent
        // Without a known driver, the status still shows CheckingStatus while presence is asked
        // again; a positive answer leads back here through CheckPrinterStatus.
        if (isPrinterCommandDriverPresent) {
            // Earlier scheduled OnoPrinterActions are cancelled before the new
            // CHECK_PRINTER_TIMEOUT dispatch is scheduled, and the cancel is listed before the
            // schedule.
            return StateMachineResult(
                state = state.copy(
                    printerStatus = OnoPrinterStatus.CheckingStatus
                ),
                commands = listOf(
                    OnoPrinterCommands.CheckPrinterStatus,
                    TimingCommands.CancelAllScheduledDispatch(OnoPrinterActions::class),
                    TimingCommands.ScheduleDispatch(
                        CHECK_PRINTER_TIMEOUT,
                        OnoPrinterActions.CheckPrinterStatusTimeout()
                    )
                )
            )
        }
        else {
            return checkPrinterCommandDriverPresence(
                state.copy(
                    printerStatus = OnoPrinterStatus.CheckingStatus
                )
            )
        }

    }

    private fun printerStatus(state: PrinterStateData, action: OnoPrinterActions.PrinterStatus): StateMachineResult<PrinterStateData> {
        // A repeated status changes nothing and leaves any pending timeout in place; for example,
        // Ready followed by Ready is a no-op.
        if (action.status != state.printerStatus) {
            // Any new status other than CheckingStatus cancels the pending timeout. For example,
            // going from CheckingStatus to Ready cancels the timer, while a report of
            // CheckingStatus keeps it running.
            val commands = when (action.status) {
                is OnoPrinterStatus.CheckingStatus -> {
                    listOf()
                }
                else -> {
                    listOf(TimingCommands.CancelAllScheduledDispatch(OnoPrinterActions::class))
                }
            }
            return StateMachineResult(
                state = state.copy(
                    isPrinterCommandDriverPresent = true,
                    printerStatus = action.status
                ),
                commands = commands
            )
        }
        else {
            return StateMachineResult(state)
        }
    }

    private fun checkPrinterStatusTimeout(state: PrinterStateData): StateMachineResult<PrinterStateData> {
        val printerStatus = state.printerStatus
        // Only CheckingStatus or Unknown become NoDevice; a status that already arrived, such as
        // Ready, is kept as it is.
        val newPrinterStatus = when (printerStatus) {
            is OnoPrinterStatus.CheckingStatus,
            is OnoPrinterStatus.Unknown -> {
                OnoPrinterStatus.NoDevice
            }
            else -> {
                state.printerStatus
            }
        }
        val commands = listOf(
            TimingCommands.CancelAllScheduledDispatch(OnoPrinterActions::class),
        )
        return StateMachineResult(
            state.copy(
                printResult = null,
                printerStatus = newPrinterStatus
            ),
            commands
        )
    }


    // Print

    private fun printReceipt(state: PrinterStateData, action: OnoPrinterActions.Print): StateMachineResult<PrinterStateData> {
        val printerStatus = state.printerStatus
        // A Print action is acted on only when the status is Ready. Moving to PrintRequested makes
        // further Print actions get ignored until a status change allows printing again.
        return when (printerStatus) {
            OnoPrinterStatus.Ready -> {
                StateMachineResult(
                    state = state.copy(
                        printResult = null,
                        printerStatus = OnoPrinterStatus.PrintRequested
                    ),
                    commands = listOf(
                        OnoPrinterCommands.PrintReceipt(action.printRequest)
                    )
                )
            }
            // While a check or a print job is in flight, the request is dropped silently and no
            // print result is produced for it.
            OnoPrinterStatus.CheckingStatus,
            OnoPrinterStatus.PrintRequested,
            OnoPrinterStatus.Printing -> {
                ignorePrintRequest(state, action.printRequest)
            }
            else -> {
                // For any other status, such as NoDevice or Unknown, an Error carrying that status
                // is recorded at once. The status itself is left unchanged, and a status check is
                // requested.
                StateMachineResult(
                    state = state.copy(
                        printResult = OnoPrintResult.Error(state.printerStatus)
                    ),
                    commands = listOf(OnoPrinterCommands.CheckPrinterStatus)
                )
            }
        }
    }

    private fun ignorePrintRequest(state: PrinterStateData, printRequest: OnoPrintRequest): StateMachineResult<PrinterStateData> {
        Logger.d(TAG, "Ignoring the print request ${printRequest.id} because there's a currently ongoing print job")
        return StateMachineResult(state)
    }

    private fun printStarted(state: PrinterStateData): StateMachineResult<PrinterStateData> {
        // The status moves to Printing whatever it was before, so Print actions keep being
        // ignored.
        return StateMachineResult(
            state = state.copy(
                printerStatus = OnoPrinterStatus.Printing
            )
        )
    }

    private fun printFinished(state: PrinterStateData, action: OnoPrinterActions.PrintFinished): StateMachineResult<PrinterStateData> {
        val printResult = action.result
        // On Successful, the current status is kept until the follow-up check replaces it. On
        // Error, the status comes from the error through toPrinterStatus.
        val printerStatus = when (printResult) {
            is OnoPrintResult.Successful -> state.printerStatus
            is OnoPrintResult.Error -> printResult.error.toPrinterStatus()
        }
        return StateMachineResult(
            state = state.copy(
                printResult = printResult,
                printerStatus = printerStatus
            ),
            commands = listOf(
                OnoPrinterCommands.CheckPrinterStatus
            )
        )
    }


    /**
     * This is how long a status check waits before checkPrinterStatusTimeout can turn
     * CheckingStatus into NoDevice.
     */
    private const val CHECK_PRINTER_TIMEOUT: Long = 5000//ms

}
