/*
 * Declares the QPOS SDK service commands on top of ISDKService, from Bluetooth connect and
 * disconnect through trades, PIN entry, EMV configuration and key injection. Only getSdkVersion
 * and nfcBatchData return values. Every other method returns Unit, so no result of those calls
 * comes back through the return value, even for isCardExist, getQposInfo and getQposId.
 */
package com.melvavik.ono.common.gardazo.service.qpos

import com.melvavik.ono.common.gardazo.service.qpos.enums.OnoQposEmvOption
import com.melvavik.ono.common.gardazo.service.qpos.enums.OnoQposLcdModeAlign
import com.melvavik.ono.common.gardazo.service.qpos.enums.OnoQposTransactionType
import com.melvavik.ono.common.gardazo.store.TransactionConfig
import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.modules.transaction.models.Transaction
import com.melvavik.ono.common.queue.ISDKService

// QPOS Sdk Service interface
interface IQposSDKService : ISDKService {
    fun connectBT(address: String)
    fun disconnectBT()
    fun getSdkVersion(): String
    fun setBuzzerStatus(buzzerStatus: Int)
    fun setShutdownTime(shutdownTime: Int)
    fun doTrade(transaction: Transaction, transactionConfig: TransactionConfig, cardPromptMode: CardPromptMode, keyIndex: Int)
    fun requestPin(maskedPan: SensitiveString, timeout: Int, keyIndex: Int)
    /**
     * The amounts and the currency code are Strings, not numbers, so callers pass them as text.
     */
    fun setAmount(amount: String, cashbackAmount: String, currencyCode: String, transactionType: OnoQposTransactionType, shouldPosDisplayAmount: Boolean)
    fun doEmvApp(emvOption: OnoQposEmvOption)
    fun sendTime()
    /**
     * Takes a plain Int, whereas doEmvApp takes an OnoQposEmvOption enum for a parameter of the
     * same name.
     */
    fun selectEmvApp(emvOption: Int)
    fun cancelSelectEmvApp()
    fun getQposInfo()
    fun resetPosStatus()
    fun getQposId()
    fun nfcBatchData(): Map<String, String>
    fun setAmountIcon(symbol: String)
    fun lcdShowCloseDisplay()
    fun updateEmvConfig(emvApp: String, emvCapk: String)
    fun retrieveEMVConfig(tlv: String)
    fun isCardExist(timeout: Int)
    fun quickReset()
    fun sendOnlineProcessResult(arpc: String)
    fun cancelTrade()
    fun lcdShowCustomDisplay(lcdModeAlign: OnoQposLcdModeAlign, customDisplayString: String, timeout: Int)
    fun getKeyCheckValues()
    /**
     * Key material is passed as a SensitiveMap here and in setMasterKey, as is requestPin's masked
     * PAN as a SensitiveString, rather than as a plain Map or String.
     */
    fun updateIPEK(keysData: SensitiveMap)
    fun setMasterKey(keysData: SensitiveMap)
}
