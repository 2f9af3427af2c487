/*
 * Lists every request the QPOS state machine can issue, matching the service protocol's
 * operations: connection and status, trade steps, display, clearing the command queue, updates and
 * key injection. Commands that carry card or key data pass only one selected field, or none, to
 * their log base class.
 */
package com.melvavik.ono.common.gardazo.store

import com.melvavik.ono.common.gardazo.service.qpos.IQposSDKService
import com.melvavik.ono.common.gardazo.service.qpos.QposCommandType
import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.terminal.models.AvailableUpdate
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.enums.PresentationMode
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.modules.transaction.models.Transaction
import com.melvavik.ono.common.queue.QueueCommand
import com.melvavik.ono.common.store.Command

/**
 * What GardazoStateMachine asks of the QPOS reader; GardazoCommandDriver hands each to the service.
 */
sealed class GardazoCommands : Command.Group() {
    // Connection and status
    data class ConnectQpos(val address: String) : Command.FullContentOnLog()
    /**
     * Only terminal.serialNumber goes to the log base class; the rest of the terminal does not.
     */
    data class ReconnectAfterDelay(val delay: Long, val terminal: Terminal) :
        Command.ContentOmittedOnLogCommand(terminal.serialNumber)
    data class SetBuzzerStatus(val enableSound: Boolean) : Command.FullContentOnLog()
    data class SetShutdownTime(val shutdownTime: Int) : Command.FullContentOnLog()
    class GetQposInfo : Command.FullContentOnLog()
    class GetQposId : Command.FullContentOnLog()
    /**
     * Uses debug-only logging, as CheckTerminalStatus below does, because status checks repeat.
     */
    data class DelayCheckTerminalStatus(val delay: Long, val statusCheckId: Int) : Command.LoggedOnDebugOnlyFullContent()
    /**
     * Asks for the status at once, unlike DelayCheckTerminalStatus, which carries a delay and a
     * check id.
     */
    class CheckTerminalStatus : Command.LoggedOnDebugOnlyFullContent()
    class QuickResetQpos : Command.FullContentOnLog()
    class ResetQpos : Command.FullContentOnLog()
    class Disconnect : Command.FullContentOnLog()

    // Trade
    data class DoTrade(
        val transaction: Transaction,
        val transactionConfig: TransactionConfig,
        val cardPresentationMode: CardPromptMode,
        val keyIndex: Int
    ) : Command.FullContentOnLog()
    data class SetAmount(val transactionAmountInCents: Long, val currency: OnoCurrency) : Command.FullContentOnLog()
    /**
     * Only the PIN timeout is passed for logging; the masked PAN and the key index are not.
     */
    data class RequestPin(val maskedPan: SensitiveString, val timeout: Int, val keyIndex: Int) :
        Command.ContentOmittedOnLogCommand(timeout)
    data class DoEMV(val presentationMode: PresentationMode) : Command.FullContentOnLog()
    class SetTime : Command.FullContentOnLog()
    data class SubmitEMVOption(val emvOption: Int) : Command.FullContentOnLog()
    class FetchNFCBatchData : Command.FullContentOnLog()
    data class DiscardNFCBatchData(val message: String) : Command.FullContentOnLog()
    /**
     * The base class gets no argument, so the ARPC is not passed for logging.
     */
    data class SubmitARPC(val arpc: SensitiveString) : Command.ContentOmittedOnLogCommand()
    data class CheckCardExists(val delay: Long?) : Command.FullContentOnLog()
    /**
     * Carries errorDetails even though the service's cancelTrade takes no argument, so that method
     * cannot receive it.
     */
    data class CancelTrade(val errorDetails: ErrorDetails?) : Command.FullContentOnLog()
    class CancelEmvAppSelection : Command.FullContentOnLog()

    // Display
    data class ShowMessage(
        val message: String,
        val timeoutInSeconds: Int?,
        val maximumMessageTimeout: Int,
        val timeoutDelay: Int
    ) : Command.FullContentOnLog()
    class ClearMessage : Command.FullContentOnLog()

    // Command queue
    internal data class ClearQposCommand(val command: QueueCommand<IQposSDKService, QposCommandType>) :
        Command.ContentOmittedOnLogCommand(command.commandType)
    /**
     * The public counterpart of the internal ClearQposCommand. That command targets one queued
     * command and passes only its commandType for logging.
     */
    class ClearAllQposCommands : Command.FullContentOnLog()

    // Updates and key injection
    data class PerformUpdate(val availableUpdate: AvailableUpdate) : Command.FullContentOnLog()
    /**
     * Carries the EMV application and CAPK strings together with the update. Only availableUpdate
     * goes to the log base class.
     */
    data class PerformEMVAppUpdate(
        val emvAppString: String,
        val emvCapkString: String,
        val availableUpdate: AvailableUpdate
    ) : Command.ContentOmittedOnLogCommand(availableUpdate)
    class RetrieveLatestEMVUpdatePerformed : Command.FullContentOnLog()
    class GetKeyCheckValues : Command.FullContentOnLog()
    data class SetMasterKey(val keysData: SensitiveMap) : Command.ContentOmittedOnLogCommand()
    /**
     * Requires a key map, unlike the GardazoActions.UpdateIPEK action, which accepts null.
     */
    data class UpdateIPEK(val keysData: SensitiveMap) : Command.ContentOmittedOnLogCommand()
}
