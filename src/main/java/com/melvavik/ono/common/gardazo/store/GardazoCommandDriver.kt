/*
 * Translates store commands into device service calls: CommandDriver delivers each Command to
 * receiveCommand, whose when tests its runtime type top to bottom, smart-casts it, reads that
 * command's fields and makes at most one GardazoServiceProtocol call. The injected service
 * reference is the only state, shared by every branch, and any value a service call returns is
 * discarded because the when is used as a statement. Branch order matters only if one matched
 * class extends another, since the first matching is-check wins. Argument order must match each
 * service signature; DoTrade, for example, passes transaction, transactionConfig,
 * cardPresentationMode, then keyIndex.
 */
package com.melvavik.ono.common.gardazo.store

import com.melvavik.ono.common.gardazo.service.GardazoServiceProtocol
import com.melvavik.ono.common.modules.terminal.TerminalCommands
import com.melvavik.ono.common.store.Command
import com.melvavik.ono.common.store.CommandDriver

/**
 * Routes store commands one-to-one onto GardazoServiceProtocol calls. It holds no state, so
 * timing, retries and device ordering depend on the service.
 */
class GardazoCommandDriver(private val gardazoService: GardazoServiceProtocol) : CommandDriver() {

    /**
     * Receives every dispatched command, not only Gardazo ones. Anything without a branch reaches
     * the else branch and is dropped without any error or log.
     */
    override fun receiveCommand(command: Command) {
        // A new GardazoCommands subtype without a branch still compiles because of the else
        // branch, but it does nothing. RKI results from TerminalCommands also end here. Success
        // passes a null message, and an error passes the user-facing description.
        when (command) {
            is GardazoCommands.ConnectQpos -> gardazoService.connectTerminal(command.address)

            is GardazoCommands.ReconnectAfterDelay -> gardazoService.reconnectAfterDelay(
                command.delay,
                command.terminal
            )

            is GardazoCommands.SetBuzzerStatus -> gardazoService.setBuzzerStatus(command.enableSound)

            is GardazoCommands.SetShutdownTime -> {
                // The braces make this branch a block but change nothing. Like most branches, it
                // passes the field through unchanged, with no range or unit check, so a zero or
                // negative shutdownTime reaches the service as given. Likewise, SetAmount forwards
                // transactionAmountInCents with currency, and ShowMessage forwards
                // timeoutInSeconds, maximumMessageTimeout and timeoutDelay in that order, so any
                // conversion or validation belongs to the service. RkiError passes only
                // errorDetails.userDescription, so its other error fields never reach rkiFinished.
                gardazoService.setShutdownTime(command.shutdownTime)
            }
            is GardazoCommands.GetQposInfo -> gardazoService.getTerminalInfo()

            is GardazoCommands.DelayCheckTerminalStatus -> gardazoService.delayCheckTerminalStatus(
                command.delay,
                command.statusCheckId
            )

            is GardazoCommands.CheckTerminalStatus -> gardazoService.checkTerminalStatus()

            is GardazoCommands.GetQposId -> gardazoService.getTerminalId()

            is GardazoCommands.QuickResetQpos -> gardazoService.quickReset()

            is GardazoCommands.Disconnect -> gardazoService.disconnect()

            is GardazoCommands.DoTrade -> gardazoService.doTrade(
                command.transaction,
                command.transactionConfig,
                command.cardPresentationMode,
                command.keyIndex
            )

            is GardazoCommands.SetAmount -> gardazoService.setAmount(
                command.transactionAmountInCents,
                command.currency
            )

            is GardazoCommands.RequestPin -> gardazoService.requestPin(
                command.maskedPan,
                command.timeout,
                command.keyIndex
            )

            is GardazoCommands.DoEMV -> gardazoService.doEMV(command.presentationMode)

            is GardazoCommands.SetTime -> gardazoService.setTime()

            is GardazoCommands.SubmitEMVOption -> gardazoService.submitEMVOption(command.emvOption)

            is GardazoCommands.FetchNFCBatchData -> gardazoService.fetchNFCBatchData()

            is GardazoCommands.DiscardNFCBatchData -> gardazoService.discardNFCBatchData(command.message)

            is GardazoCommands.SubmitARPC -> gardazoService.submitARPC(command.arpc)

            is GardazoCommands.CheckCardExists -> gardazoService.checkCardExists(command.delay)

            is GardazoCommands.CancelTrade -> gardazoService.cancelTrade()

            is GardazoCommands.ShowMessage -> gardazoService.showMessage(
                command.message,
                command.timeoutInSeconds,
                command.maximumMessageTimeout,
                command.timeoutDelay
            )

            is GardazoCommands.ClearMessage -> gardazoService.clearMessage()

            is GardazoCommands.CancelEmvAppSelection -> gardazoService.cancelOnEmvAppSelection()

            is GardazoCommands.ResetQpos -> gardazoService.resetQpos()

            is GardazoCommands.ClearQposCommand -> gardazoService.clearQposCommand(command.command)

            is GardazoCommands.ClearAllQposCommands -> gardazoService.clearAllQposCommands()

            is GardazoCommands.PerformUpdate -> gardazoService.performUpdate(command.availableUpdate)

            is GardazoCommands.PerformEMVAppUpdate -> gardazoService.updateEMV(
                command.emvAppString,
                command.emvCapkString
            )

            is GardazoCommands.RetrieveLatestEMVUpdatePerformed -> gardazoService.retrieveEmvConfigVersion()

            is GardazoCommands.GetKeyCheckValues -> gardazoService.getKeyCheckValues()

            is GardazoCommands.SetMasterKey -> gardazoService.setMasterKey(command.keysData)

            is GardazoCommands.UpdateIPEK -> gardazoService.updateIPEK(command.keysData)
            is TerminalCommands.RkiSuccessful -> gardazoService.rkiFinished(true, null)
            is TerminalCommands.RkiError -> gardazoService.rkiFinished(false, command.errorDetails.userDescription)
            else -> Unit // other commands are ignored
        }
    }

}
