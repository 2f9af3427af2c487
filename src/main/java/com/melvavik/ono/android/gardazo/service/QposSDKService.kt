/*
 * Adapts a Bluetooth-mode QPOSService card reader driver to the IQposSDKService interface, mostly
 * by forwarding each call unchanged. Where the program's own enums differ from the driver's, it
 * translates them first. The constructor binds the driver to the application context. It routes
 * the driver's callbacks, through a Handler on the constructing thread's Looper, to an
 * AndroidQposListener that wraps the given listener. doTrade always pushes the phone clock before
 * setting the trade mode and starting card detection. setMasterKey and updateIPEK pull named
 * fields out of a SensitiveMap and pad the check values before loading keys.
 */
package com.melvavik.ono.android.gardazo.service

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.gardazo.xpos.QPOSService
import com.melvavik.ono.common.gardazo.service.qpos.IQposSDKService
import com.melvavik.ono.common.gardazo.service.qpos.OnoQposListenerProtocol
import com.melvavik.ono.common.gardazo.service.qpos.enums.OnoQposEmvOption
import com.melvavik.ono.common.gardazo.service.qpos.enums.OnoQposLcdModeAlign
import com.melvavik.ono.common.gardazo.service.qpos.enums.OnoQposTransactionType
import com.melvavik.ono.common.gardazo.store.TransactionConfig
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.modules.transaction.models.Transaction
import com.melvavik.ono.common.utils.Messages
import com.melvavik.ono.common.utils.OnoSdkUtils
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Locale

class QposSDKService(context: Context, listener: OnoQposListenerProtocol) : IQposSDKService {
    override val tag: String = "OnoSDK> QposSDKService>"
    private var handler: Handler? = null
    private val qposService: QPOSService

    init {
        if (null == handler) {
            // Looper.myLooper() is null on a thread without a Looper, so the !! makes construction
            // throw there; driver callbacks run on the thread that built this object.
            handler = Handler(Looper.myLooper()!!)
        }
        // If getInstance returns null, the run branch throws, so no instance ever exists with an
        // unbound driver.
        qposService = QPOSService.getInstance(QPOSService.CommunicationMode.BLUETOOTH)
        qposService?.let {
            it.setConext(context.applicationContext)
            it.initListener(handler, AndroidQposListener(listener))
        } ?: run { throw Exception("Failed to initialize QPOS service") }
    }

    override fun cancelSelectEmvApp() = qposService.cancelSelectEmvApp()

    override fun cancelTrade() = qposService.cancelTrade()

    override fun connectBT(address: String) = qposService.connectBT(address)

    override fun disconnectBT() = qposService.disconnectBT()

    /**
     * Used as an expression, this when must be exhaustive, so any new OnoQposEmvOption constant
     * needs its own branch here before the code compiles.
     */
    override fun doEmvApp(emvOption: OnoQposEmvOption) = when (emvOption) {
        OnoQposEmvOption.START_WITH_FORCE_ONLINE -> qposService.doEmvApp(QPOSService.EmvOption.START_WITH_FORCE_ONLINE)
    }

    override fun doTrade(
        transaction: Transaction,
        transactionConfig: TransactionConfig,
        cardPromptMode: CardPromptMode,
        keyIndex: Int,
    ) {
        // Order matters: tap capability is checked first, so a mode that allows both tap and
        // insert gets the tap-inclusive mode. An insert-only prompt such as
        // INCORRECT_PIN_INSERT_ONLY gets ONLY_INSERT_CARD. A mode that allows neither tap nor
        // insert falls back to swipe only.
        val cardTradeMode = if (cardPromptMode.canTapCard()) {
            QPOSService.CardTradeMode.SWIPE_TAP_INSERT_CARD_NOTUP_UNALLOWED_LOW_TRADE
        } else if (cardPromptMode.canInsertCard()) {
            when (cardPromptMode) {
                CardPromptMode.INSERT_ONLY,
                CardPromptMode.INCORRECT_PIN_INSERT_ONLY,
                ->
                    QPOSService.CardTradeMode.ONLY_INSERT_CARD

                else ->
                    QPOSService.CardTradeMode.SWIPE_TAP_INSERT_CARD_UNALLOWED_LOW_TRADE
            }
        } else
            QPOSService.CardTradeMode.ONLY_SWIPE_CARD
        // The reader's clock is set from the phone on every trade, before the mode is set and
        // detection begins.
        sendTime()
        qposService.setCardTradeMode(cardTradeMode)
        qposService.doCheckCard(transactionConfig.transactionTimeout, keyIndex)
    }

    /**
     * The masked PAN is unwrapped from its SensitiveString only at the point it is handed to the
     * driver.
     */
    override fun requestPin(
        maskedPan: SensitiveString,
        timeout: Int,
        keyIndex: Int,
    ) = qposService.getPin(
        1,
        keyIndex,
        6,
        Messages.Terminal.ENTER_PIN,
        maskedPan.value,
        "",
        timeout,
    )

    override fun getQposId() = qposService.getQposId()

    override fun quickReset() = qposService.resetPosStatus(true)

    override fun getQposInfo() = qposService.getQposInfo()

    override fun isCardExist(timeout: Int) = qposService.isCardExist(timeout)

    override fun lcdShowCloseDisplay() = qposService.lcdShowCloseDisplay()

    override fun lcdShowCustomDisplay(
        lcdModeAlign: OnoQposLcdModeAlign,
        customDisplayString: String,
        timeout: Int,
    ) = when (lcdModeAlign) {
        // The text is encoded as GBK bytes and then sent as hex. For example, "OK" becomes the hex
        // digits of the bytes 0x4F and 0x4B, because GBK matches ASCII for those characters.
        OnoQposLcdModeAlign.LCD_MODE_ALIGNCENTER ->
            qposService.lcdShowCustomDisplay(
                QPOSService.LcdModeAlign.LCD_MODE_ALIGNCENTER,
                OnoSdkUtils.byteArrayToHexString(customDisplayString.toByteArray(Charset.forName("GBK"))),
                timeout,
            )
    }

    /**
     * Reads the driver's nfcBatchData property.
     */
    override fun nfcBatchData(): Map<String, String> = qposService.nfcBatchData

    override fun resetPosStatus() = qposService.resetPosStatus()

    override fun selectEmvApp(emvOption: Int) = qposService.selectEmvApp(emvOption)

    override fun sendOnlineProcessResult(arpc: String) = qposService.sendOnlineProcessResult(arpc)

    override fun sendTime() = qposService.sendTime(currentDateTime())

    override fun setAmount(
        amount: String,
        cashbackAmount: String,
        currencyCode: String,
        transactionType: OnoQposTransactionType,
        shouldPosDisplayAmount: Boolean,
    ) = when (transactionType) {
        OnoQposTransactionType.GOODS ->
            qposService.setAmount(
                amount,
                cashbackAmount,
                currencyCode,
                QPOSService.TransactionType.GOODS,
                shouldPosDisplayAmount,
            )
    }

    override fun setAmountIcon(symbol: String) = qposService.setAmountIcon(symbol)

    override fun setBuzzerStatus(buzzerStatus: Int) = qposService.setBuzzerStatus(buzzerStatus)

    override fun setShutdownTime(shutdownTime: Int) = qposService.setShutDownTime(shutdownTime)

    override fun updateEmvConfig(
        emvApp: String,
        emvCapk: String,
    ) = qposService.updateEmvConfig(emvApp, emvCapk)

    /**
     * This reads EMV data by passing the getEmv operation to the driver's update-by-TLV call.
     */
    override fun retrieveEMVConfig(tlv: String) =
        qposService.updateEmvAPPByTlv(QPOSService.EMVDataOperation.getEmv, tlv)

    override fun getSdkVersion(): String = QPOSService.getSdkVersion()

    /**
     * The default pattern gives 14 digits: a four-digit year, then two digits each for month, day,
     * 24-hour hour, minute and second. It uses the default time zone. Locale.ENGLISH keeps the
     * digits ASCII.
     */
    private fun currentDateTime(dateTimeFormat: String? = null): String =
        SimpleDateFormat(dateTimeFormat ?: "yyyyMMddHHmmss", Locale.ENGLISH)
            .format(System.currentTimeMillis())

    override fun getKeyCheckValues() = qposService.getKeyCheckValue(0, QPOSService.CHECKVALUE_KEYTYPE.DUKPT_MKSK_ALLTYPE)

    /**
     * A missing "tmk" or "tmkKcv" entry makes getValue throw NoSuchElementException, which reaches
     * the caller because nothing here catches it.
     */
    override fun setMasterKey(keysData: SensitiveMap) {
        Logger.i(tag, "setMasterKey", component = Logger.Component.RKI_COMPONENT)
        val tmk = keysData.valueMap.getValue("tmk")
        // Short check values are right-padded with '0' to 16 characters, so "A1B2C3" becomes
        // "A1B2C30000000000"; longer values pass through unchanged.
        val tmkKcv = keysData.valueMap.getValue("tmkKcv").padEnd(16, '0')
        qposService.setMasterKey(tmk, tmkKcv, 0)
    }

    override fun updateIPEK(keysData: SensitiveMap) {
        Logger.i(tag, "updateIPEK", component = Logger.Component.RKI_COMPONENT)
        try {
            // A shared "sredIksn" overrides the separate track and EMV KSNs. Track and EMV load
            // the same "ipekSred" key and check value.
            val ksnTrack = keysData.valueMap["sredIksn"] ?: keysData.valueMap.getValue("trkKsn")
            val ipekSredTrack = keysData.valueMap.getValue("ipekSred")
            val ipekSredTrackKcv = keysData.valueMap.getValue("ipekSredKcv").padEnd(16, '0')
            val ksnEmv = keysData.valueMap["sredIksn"] ?: keysData.valueMap.getValue("emvKsn")
            val ipekSredEmv = keysData.valueMap.getValue("ipekSred")
            val ipekSredEmvKcv = keysData.valueMap.getValue("ipekSredKcv").padEnd(16, '0')
            // The PIN KSN prefers "pinIksn" and falls back to "pinKsn".
            val ksnPin = keysData.valueMap["pinIksn"] ?: keysData.valueMap.getValue("pinKsn")
            val ipekPin = keysData.valueMap.getValue("ipekPin")
            val ipekPinKcv = keysData.valueMap.getValue("ipekPinKcv").padEnd(16, '0')
            qposService.doUpdateIPEKOperation("00", ksnTrack, ipekSredTrack, ipekSredTrackKcv, ksnEmv, ipekSredEmv, ipekSredEmvKcv, ksnPin, ipekPin, ipekPinKcv)
        } catch (e: Exception) {
            // All lookups run before the driver call, so one missing key means nothing is sent.
            // The failure is only logged, and the caller gets no signal.
            Logger.e(tag, "${e.message}", component = Logger.Component.RKI_COMPONENT)
        }
    }
}
