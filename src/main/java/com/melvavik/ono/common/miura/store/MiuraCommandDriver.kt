/*
 * Routes store commands to the Miura service: receiveCommand matches each Command by type, pulls
 * out its fields and calls one OnoMiuraServiceProtocol method, returning nothing. Most branches
 * handle MiuraCommands subtypes, but the two TerminalCommands RKI outcomes also land here, and
 * both go to rkiFinished. Commands with no branch go to unhandledOrIgnored, labelled with
 * MiuraCommands.
 */
package com.melvavik.ono.common.miura.store

import com.melvavik.ono.common.miura.models.OnoMiuraText
import com.melvavik.ono.common.miura.service.OnoMiuraServiceProtocol
import com.melvavik.ono.common.modules.terminal.TerminalCommands
import com.melvavik.ono.common.store.Command
import com.melvavik.ono.common.store.CommandDriver

/**
 * The injected service is the driver's only state, so the effect of every command depends on that
 * service alone, and the driver can be built with any OnoMiuraServiceProtocol.
 */
class MiuraCommandDriver(
    private val miuraService: OnoMiuraServiceProtocol
) : CommandDriver() {
    /**
     * Each call is handled on its own; nothing from one command is kept for the next, so the order
     * of commands depends only on whoever sends them and on the service.
     */
    override fun receiveCommand(command: Command) {
        // A new MiuraCommands subtype needs a branch here, or the else branch sends it to
        // unhandledOrIgnored. Some branches add or drop data: IdleSession ignores the command and
        // always passes OnoMiuraText.IDLE_DISPLAY_TEXT; RkiError passes false with the error's
        // userDescription, and RkiSuccessful passes true with null; PerformUpdate forwards only
        // availableUpdate and os; StartTransaction reaches a single startTransaction, not the
        // separate contact and contactless calls of IMiuraSDKService. ClearMiuraCommand and
        // ClearAllMiuraCommands reach the service's queue-clearing methods.
        when (command) {
            is MiuraCommands.ConnectTerminal -> miuraService.connect(command.terminal)
            is MiuraCommands.DisconnectTerminal -> miuraService.disconnect()
            is MiuraCommands.DelaySetTerminalAvailable ->
                miuraService.delaySetTerminalAvailable(command.terminal)
            is MiuraCommands.DisplayText -> miuraService.displayText(command.miuraDisplayText)
            is MiuraCommands.IdleSession -> miuraService.idleSession(OnoMiuraText.IDLE_DISPLAY_TEXT)
            is MiuraCommands.ShowIdleTextOnSchedule ->
                miuraService.showIdleTextAfterMillis(command.showAfterMillis)
            is MiuraCommands.GetTerminalSoftwareInfo -> miuraService.getSoftwareInfo()
            is MiuraCommands.GetBatteryStatusInfo -> miuraService.getBatteryStatus()
            is MiuraCommands.GetBluetoothInfo -> miuraService.getBluetoothInfo()
            is MiuraCommands.GetDeviceCapabilities -> miuraService.getDeviceCapabilities()
            is MiuraCommands.GetP2PEStatusInfo ->
                miuraService.getP2PEStatus(command.isKeyInjectionVerification)
            is MiuraCommands.GetPEDConfigInfo -> miuraService.getPEDConfig()
            is MiuraCommands.EnableKeypad -> miuraService.enableKeypad()
            is MiuraCommands.EnableCardDataEvents -> miuraService.enableCardDataEvents()
            is MiuraCommands.StartTransaction -> miuraService.startTransaction(
                command.transactionAmount,
                command.transactionCurrency,
                command.cardPresentationMode
            )
            is MiuraCommands.AbortTransaction -> miuraService.abortTransaction(
                command.errorDetails,
                command.finalizeTransaction
            )
            is MiuraCommands.ProcessEmvTransaction -> miuraService.doEMV(
                command.transactionAmount,
                command.transactionCurrency
            )
            is MiuraCommands.AskForPin -> miuraService.askForPin(
                command.transactionAmount,
                command.transactionCurrency,
                command.onoMiuraCardData,
                command.topLineLabel
            )
            is MiuraCommands.GetP2PEFiles -> miuraService.getDeviceP2PEFiles()
            is MiuraCommands.InjectKeys -> miuraService.injectKeys(command.keysData)
            is TerminalCommands.RkiError -> miuraService.rkiFinished(
                false,
                command.errorDetails.userDescription
            )
            is TerminalCommands.RkiSuccessful -> miuraService.rkiFinished(true, null)
            is MiuraCommands.ProcessArpc -> miuraService.processARPC(command.authorizationARPC)
            is MiuraCommands.PerformUpdate -> miuraService
                .performUpdate(command.availableUpdate, command.os)
            is MiuraCommands.TransactionCompleted -> miuraService.transactionCompleted()
            is MiuraCommands.UnregisterDeviceConnectionListeners ->
                miuraService.unregisterDeviceConnectionListeners()
            is MiuraCommands.DelayGetBatteryStatusInfo ->
                miuraService.delayGetDeviceBatteryStatus(command.delayInSeconds)
            is MiuraCommands.DoYouWantToTip -> miuraService.doYouWantToTipPrompt(command.promptMessage)
            is MiuraCommands.AskForTipAmount -> miuraService.askForTipAmount(
                command.topLinePromptIndex,
                command.secondLinePromptIndex,
                command.thirdLinePromptIndex,
                command.maxNumIntDigits,
                command.numFractalDigits,
                command.numberPlaceHolder
            )
            is MiuraCommands.ClearMiuraCommand -> miuraService
                .clearCommandFromQueue(command.command)
            is MiuraCommands.ClearAllMiuraCommands -> miuraService
                .clearAllCommandFromQueue(command.reason)
            is MiuraCommands.HardReset -> miuraService.hardResetAndReconnectDevice(
                command.dispatchOnReconnect,
                command.dispatchOnDisconnected
            )
            is MiuraCommands.GetKeyCheckValues -> miuraService
                .getKeyCheckValues()
            else ->
                unhandledOrIgnored(command, MiuraCommands::class)
        }
    }
}
