/*
 * Declares every operation the QPOS command driver can request. This covers connection and status
 * polling; the trade from amount and card read through PIN, EMV, ARPC submission and cancel;
 * display messages; clearing the command queue; firmware and EMV updates; and key injection. No
 * method returns a value. The reader's answers come back as GardazoActions sent through dispatch.
 */
package com.melvavik.ono.common.gardazo.service

import com.melvavik.ono.common.gardazo.service.qpos.IQposSDKService
import com.melvavik.ono.common.gardazo.service.qpos.QposCommandType
import com.melvavik.ono.common.gardazo.store.TransactionConfig
import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.terminal.models.AvailableUpdate
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.enums.PresentationMode
import com.melvavik.ono.common.modules.transaction.models.Transaction
import com.melvavik.ono.common.queue.QueueCommand
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.Dispatcher

/**
 * The QPOS reader as GardazoCommandDriver drives it; results come back as dispatched actions.
 */
abstract class GardazoServiceProtocol(dispatch: (Action) -> Unit) : Dispatcher(dispatch) {
    abstract fun connectTerminal(address: String)
    abstract fun reconnectAfterDelay(delay: Long, terminal: Terminal)
    abstract fun quickReset()
    abstract fun setBuzzerStatus(enableSound: Boolean)
    abstract fun setShutdownTime(shutdownTime: Int)
    abstract fun getTerminalInfo()
    abstract fun getTerminalId()
    abstract fun delayCheckTerminalStatus(delay: Long, statusCheckId: Int)
    abstract fun checkTerminalStatus()
    abstract fun disconnect()
    abstract fun resetQpos()
    /**
     * TransactionConfig supplies the card-wait time and how long the final message stays, both in
     * seconds. keyIndex and the prompt mode come with the same call.
     */
    abstract fun doTrade(transaction: Transaction, transactionConfig: TransactionConfig, cardPromptMode: CardPromptMode, keyIndex: Int)
    abstract fun setAmount(amountInCents: Long, currency: OnoCurrency)
    /**
     * Takes the masked PAN as a SensitiveString, the same type that
     * GardazoActions.AuthorizationTLV uses for the reader's masked PAN.
     */
    abstract fun requestPin(maskedPan: SensitiveString, timeout: Int, keyIndex: Int)
    abstract fun doEMV(presentationMode: PresentationMode)
    abstract fun setTime()
    abstract fun submitEMVOption(emvOption: Int)
    abstract fun cancelOnEmvAppSelection()
    abstract fun fetchNFCBatchData()
    abstract fun discardNFCBatchData(message: String)
    abstract fun submitARPC(arpc: SensitiveString)
    /**
     * The delay may be null.
     */
    abstract fun checkCardExists(delay: Long?)
    abstract fun cancelTrade()
    /**
     * Takes an optional timeout for this message, plus a maximum timeout and a delay that are
     * always given.
     */
    abstract fun showMessage(message: String, timeoutInSeconds: Int?, maximumMessageTimeout: Int, timeoutDelay: Int)
    abstract fun clearMessage()
    /**
     * Internal, so only code in this module can drop a single queued command.
     * clearAllQposCommands, which drops them all, is public.
     */
    internal abstract fun clearQposCommand(queueCommand: QueueCommand<IQposSDKService, QposCommandType>)
    abstract fun clearAllQposCommands()
    abstract fun performUpdate(availableUpdate: AvailableUpdate)
    /**
     * Takes the EMV application configuration and the CAPK configuration as two separate strings.
     */
    abstract fun updateEMV(emvApp: String, emvCapk: String)
    abstract fun retrieveEmvConfigVersion()
    abstract fun rkiFinished(wasSuccessful: Boolean, errorMessage: String?)
    abstract fun getKeyCheckValues()
    abstract fun setMasterKey(keysData: SensitiveMap)
    abstract fun updateIPEK(keysData: SensitiveMap)
}
