/*
 * Lists every request the Miura store logic can send toward the reader, as a sealed group under
 * Command.Group so a handler can match all cases. Commands carry plain data only: amounts as Long
 * with an OnoCurrency, display text as OnoMiuraText, and delays with their unit in the field name.
 * Commands holding key data, card data or an ARPC extend the omitted-content base. The routine
 * display, idle and battery commands extend the debug-only base.
 */
package com.melvavik.ono.common.miura.store

import com.melvavik.ono.common.miura.enums.OnoMiuraTransactionStep
import com.melvavik.ono.common.miura.models.OnoMiuraCardData
import com.melvavik.ono.common.miura.models.OnoMiuraOS
import com.melvavik.ono.common.miura.models.OnoMiuraText
import com.melvavik.ono.common.miura.service.miura.IMiuraSDKService
import com.melvavik.ono.common.miura.service.miura.MiuraCommandType
import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.terminal.models.AvailableUpdate
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.queue.QueueCommand
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.Command

/**
 * What the Miura machine asks of the reader; [MiuraCommandDriver] passes each to the Miura service.
 */
sealed class MiuraCommands : Command.Group() {
    data class ConnectTerminal(val terminal: Terminal) : Command.FullContentOnLog()
    class DisconnectTerminal : Command.FullContentOnLog()
    data class DelaySetTerminalAvailable(val terminal: Terminal) : Command.FullContentOnLog()
    class UnregisterDeviceConnectionListeners : Command.FullContentOnLog()
    /**
     * Holds separate action lists for the reconnected and the disconnected outcome of the reset.
     */
    data class HardReset(val dispatchOnReconnect: List<Action>, val dispatchOnDisconnected: List<Action>) : Command.FullContentOnLog()

    data class DisplayText(val miuraDisplayText: OnoMiuraText) : Command.LoggedOnDebugOnlyFullContent()
    class IdleSession : Command.LoggedOnDebugOnlyFullContent()
    /**
     * This delay is in milliseconds, while DelayGetBatteryStatusInfo counts in seconds.
     */
    data class ShowIdleTextOnSchedule(val showAfterMillis: Long) : Command.LoggedOnDebugOnlyFullContent()

    class GetDeviceCapabilities : Command.FullContentOnLog()
    data class GetP2PEStatusInfo(val isKeyInjectionVerification: Boolean) : Command.FullContentOnLog()
    class GetPEDConfigInfo : Command.FullContentOnLog()
    class GetBatteryStatusInfo : Command.LoggedOnDebugOnlyFullContent()
    data class DelayGetBatteryStatusInfo(val delayInSeconds: Int) : Command.LoggedOnDebugOnlyFullContent()
    class GetBluetoothInfo : Command.FullContentOnLog()
    class GetTerminalSoftwareInfo : Command.FullContentOnLog()
    class GetKeyCheckValues : Command.FullContentOnLog()
    /**
     * os defaults to null, so an update can be requested without the reader's OS info.
     */
    data class PerformUpdate(val availableUpdate: AvailableUpdate, val os: OnoMiuraOS? = null) : Command.FullContentOnLog()

    class GetP2PEFiles : Command.FullContentOnLog()
    /**
     * Key data is held as a SensitiveMap under the omitted-content base.
     */
    data class InjectKeys(val keysData: SensitiveMap) : Command.ContentOmittedOnLogCommand()

    data class EnableKeypad(val transactionStep: OnoMiuraTransactionStep) : Command.FullContentOnLog()
    class EnableCardDataEvents : Command.FullContentOnLog()
    /**
     * Mirrors the fields of MiuraActions.StartTransaction, without its Transaction-based
     * constructor.
     */
    data class StartTransaction(
        val transactionAmount: Long,
        val transactionCurrency: OnoCurrency,
        val cardPresentationMode: CardPromptMode
    ) : Command.FullContentOnLog()
    data class ProcessEmvTransaction(val transactionAmount: Long, val transactionCurrency: OnoCurrency) : Command.FullContentOnLog()
    /**
     * Only topLineLabel is handed to the omitted-content base; the card data and amount remain
     * plain fields.
     */
    data class AskForPin(
        val transactionAmount: Long,
        val transactionCurrency: OnoCurrency,
        val onoMiuraCardData: OnoMiuraCardData,
        val topLineLabel: String
    ) : Command.ContentOmittedOnLogCommand(topLineLabel)
    data class ProcessArpc(val authorizationARPC: SensitiveString) : Command.ContentOmittedOnLogCommand()
    /**
     * Unlike MiuraActions.AbortTransaction, this carries a finalizeTransaction flag in place of a
     * transaction step.
     */
    data class AbortTransaction(val errorDetails: ErrorDetails, val finalizeTransaction: Boolean) : Command.FullContentOnLog()
    class TransactionCompleted : Command.FullContentOnLog()

    data class DoYouWantToTip(val promptMessage: OnoMiuraText) : Command.FullContentOnLog()
    /**
     * The three prompt lines are given as indexes, not text. The amount format is given as a count
     * of integer and of fractional digits plus a placeholder string.
     */
    data class AskForTipAmount(
        val topLinePromptIndex: Int,
        val secondLinePromptIndex: Int,
        val thirdLinePromptIndex: Int,
        val maxNumIntDigits: Int,
        val numFractalDigits: Int,
        val numberPlaceHolder: String
    ) : Command.FullContentOnLog()

    /**
     * Internal, so only this module can build it. It names the queued command by the QueueCommand
     * itself, while ClearAllMiuraCommands takes only a reason.
     */
    internal data class ClearMiuraCommand(val command: QueueCommand<IMiuraSDKService, MiuraCommandType>) : Command.FullContentOnLog()
    data class ClearAllMiuraCommands(val reason: String) : Command.FullContentOnLog()
}
