/*
 * Helpers for a card terminal reached over Bluetooth. They tell such a terminal apart from other
 * devices by parsing a serial number out of its advertised name, and map trade results and
 * transaction states to presentation modes and display text. They also decide from the sensitive
 * trade data whether a PIN must be collected, and turn a terminal info response into TerminalInfo.
 * The functions keep no state of their own; the only shared values are the localised strings, read
 * once when the object is first used.
 */
package com.melvavik.ono.common.gardazo

import com.melvavik.ono.common.bluetooth.models.BluetoothDevice
import com.melvavik.ono.common.gardazo.service.GardazoConstants
import com.melvavik.ono.common.gardazo.service.qpos.enums.OnoQposDoTradeResult
import com.melvavik.ono.common.localisation.Localise
import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.terminal.models.TerminalInfo
import com.melvavik.ono.common.modules.transaction.OnoTransactionUtils
import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.enums.PresentationMode
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.modules.transaction.models.PinEnforcedBy
import com.melvavik.ono.common.modules.transaction.models.Transaction
import com.melvavik.ono.common.utils.Messages

internal object OnoGardazoUtils {
    /**
     * These vals are resolved once, when the object is initialised, so a later change of language
     * is not picked up. INVALID_SERIAL_NUMBER is also the sentinel that serialNumberFromDevice
     * returns and that checkDeviceIsGardazo compares against.
     */
    val INVALID_SERIAL_NUMBER: String = Localise.string("onoSDK_invalid_serial", "Invalid Serial Number")
    val APPROVED: String = Localise.string("onoSDK_APPROVED", "APPROVED")
    val DECLINED: String = Localise.string("onoSDK_DECLINED", "DECLINED")
    val ABORTED: String = Localise.string("onoSDK_ABORTED", "ABORTED")
    val FAILED: String = Localise.string("onoSDK_FAILED", "FAILED")
    val PROCESSING: String = Localise.string("onoSDK_PROCESSING", "PROCESSING")
    fun checkDeviceIsGardazo(bluetoothDevice: BluetoothDevice) = serialNumberFromDevice(bluetoothDevice) != INVALID_SERIAL_NUMBER

    /**
     * Returns the last 7 characters of the device name when one of three patterns matches.
     * Otherwise, including for a null name, it returns the invalid sentinel. For example, the
     * 15-character name "yoco-A123456789" passes the first case because its last 9 characters
     * parse as an Int, and it yields "3456789".
     */
    fun serialNumberFromDevice(bluetoothDevice: BluetoothDevice) = bluetoothDevice.name?.let {
        when {
            it.length == 15 && it.startsWith("yoco-", true) &&
                it.substring(it.length - 9).toIntOrNull() != null -> {
                it.substring(it.length - 7)
            }
            // Same rule for 14-character names that begin with "mpos" in any case. Nine digits
            // always fit in an Int, so the check cannot fail on overflow.
            it.length == 14 && it.startsWith("mpos", true) &&
                it.substring(it.length - 9).toIntOrNull() != null -> {
                it.substring(it.length - 7)
            }
            // Matches "yoco-go-" anywhere in a name of any length. Here only the last 7 characters
            // must parse, and to a value above zero, so a suffix of "0000000" is rejected.
            it.lowercase().indexOf("yoco-go-") > -1 -> {
                val serialNumSuffix = it.substring(it.length - 7)
                val last = serialNumSuffix.toIntOrNull()
                if (last != null && last > 0) {
                    it.substring(it.length - 7)
                } else INVALID_SERIAL_NUMBER
            }
            else -> INVALID_SERIAL_NUMBER
        }
    } ?: INVALID_SERIAL_NUMBER

    fun convertTradeResultToTransactionType(tradeResult: OnoQposDoTradeResult): PresentationMode {
        return when (tradeResult) {
            OnoQposDoTradeResult.NFC_OFFLINE -> PresentationMode.NFC
            OnoQposDoTradeResult.NFC_ONLINE -> PresentationMode.NFC
            OnoQposDoTradeResult.ICC -> PresentationMode.CHIP
            OnoQposDoTradeResult.MCR -> PresentationMode.SWIPE
            // A declined contactless read maps to a chip fallback mode. A card that could not be
            // read as chip maps to a swipe fallback.
            OnoQposDoTradeResult.NFC_DECLINED -> PresentationMode.NFC_FALLBACK_TO_CHIP
            OnoQposDoTradeResult.NOT_ICC -> PresentationMode.CHIP_FALLBACK_TO_SWIPE
            else -> TODO("GardazoModule> OnoGardazoUtils> convertTradeResultToTransactionType: TradeResult($tradeResult) not mapped to any TransactionType yet")
        }
    }

    /**
     * Prefixes the currency's code with a single zero, so "123" becomes "0123". No length check is
     * done.
     */
    fun currencyCode(currency: OnoCurrency): String {
        val currencyCode = currency.currencyCode
        return "0$currencyCode"
    }

    fun messageForCompletedTransaction(transaction: Transaction, isCardStillInserted: Boolean = false): String = terminalDisplayMessage(transaction.state, isCardStillInserted)

    /**
     * With the card still inserted, each final state adds a second line asking the holder to
     * remove the card. Null and any non-final state show PROCESSING without that line, whatever
     * the flag.
     */
    fun terminalDisplayMessage(transactionState: TransactionState?, isCardStillInserted: Boolean = false): String {
        return if (isCardStillInserted) {
            when (transactionState) {
                TransactionState.APPROVED -> APPROVED + "\n" + Messages.Terminal.REMOVE_CARD
                TransactionState.DECLINED -> DECLINED + "\n" + Messages.Terminal.REMOVE_CARD
                TransactionState.ABORTED -> ABORTED + "\n" + Messages.Terminal.REMOVE_CARD
                TransactionState.ERROR -> FAILED + "\n" + Messages.Terminal.REMOVE_CARD
                else -> PROCESSING
            }
        } else {
            when (transactionState) {
                TransactionState.APPROVED -> APPROVED
                TransactionState.DECLINED -> DECLINED
                TransactionState.ABORTED -> ABORTED
                TransactionState.ERROR -> FAILED
                else -> PROCESSING
            }
        }
    }

    /**
     * Determines what, if anything, requires a PIN to be collected.
     *
     * <p> Returns null when the trade result already carries PIN data. Otherwise this method
     * first checks if mustForceAskForPinOnSwipe is set for the card prompt mode.</p>
     *
     * <p> If the mustForceAskForPinOnSwipe flag has not been set we check the
     * serviceCode associated with the card.</p>
     *
     * @param tradeResult the trade result used to check if a pin code is required.
     * @return The enforcer that requires a PIN to be collected; null if no PIN is required.
     *
     */
    fun getPinEnforcer(tradeResult: SensitiveMap?, cardPromptMode: CardPromptMode): PinEnforcedBy? {
        if (hasPinData(tradeResult)) return null
        if (cardPromptMode.mustForceAskForPinOnSwipe()) return PinEnforcedBy.OnoCardPromptMode(cardPromptMode)
        // Reached only when no PIN data exists and the prompt mode does not force a PIN. A missing
        // service code, or one for which shouldAskForPin is false, yields null.
        val serviceCode = getServiceCode(tradeResult)
        return if (serviceCode != null) {
            serviceCode.takeIf { OnoTransactionUtils.shouldAskForPin(it) }?.let { PinEnforcedBy.CardServiceCode(it) }
        } else null
    }

    @Suppress("ComplexCondition")
    fun hasPinData(tradeResult: SensitiveMap?): Boolean {
        return if (tradeResult != null) {
            // isNullOrBlank already returns a Boolean, so "!= false" leaves it unchanged. Both
            // pinBlock and pinKsn must be non-blank, so a pinBlock with an empty pinKsn counts as
            // no PIN data.
            val noPinBlock = tradeResult.valueMap["pinBlock"].isNullOrBlank() != false
            val noKsn = tradeResult.valueMap["pinKsn"].isNullOrBlank() != false

            !noPinBlock && !noKsn
        } else false
    }

    /**
     * Plain lookup that gives null when either the map or its "serviceCode" entry is absent.
     */
    fun getServiceCode(sensitiveTradeData: SensitiveMap?): String? = sensitiveTradeData
        ?.valueMap
        ?.get("serviceCode")

    fun getMaskedPan(sensitiveTradeData: SensitiveMap?): SensitiveString? = sensitiveTradeData
        ?.valueMap
        ?.get("maskedPAN")
        ?.let { SensitiveString(it) }
    /**
     * Battery text such as "85%" becomes 85, and text that does not parse becomes null.
     * IS_CHARGING is true only for "true" in any case, and absent keys stay null. The EMV config
     * version fills both the "app" and "capk" entries, and the whole response is passed on as the
     * last argument.
     */
    fun qposResponseToTerminalInfo(info: Map<String, String>, sdkVersion: String?, emvConfigVersion: String?): TerminalInfo {
        return TerminalInfo(
            null,
            GardazoConstants.QPOS_MODEL,
            info[GardazoConstants.FIRMWARE_VERSION],
            info[GardazoConstants.HARDWARE_VERSION],
            info[GardazoConstants.IS_CHARGING]?.toBoolean(),
            info[GardazoConstants.BATTERY_PERCENTAGE]?.substringBefore('%')?.toIntOrNull(),
            sdkVersion,
            info[GardazoConstants.BOOTLOADER_VERSION],
            emvConfigVersion,
            emvConfigVersion?.let {
                mapOf(
                    "app" to emvConfigVersion,
                    "capk" to emvConfigVersion,
                )
            },
            info.toMap(),
        )
    }

    /**
     * Keeps the last 7 characters of the ID, the same length that serialNumberFromDevice returns.
     * A shorter ID is returned whole, and a missing one gives null.
     */
    fun serialNumberFromIDResponse(info: Map<String, String>): String? =
        info[GardazoConstants.QPOS_ID]?.takeLast(7)
}
