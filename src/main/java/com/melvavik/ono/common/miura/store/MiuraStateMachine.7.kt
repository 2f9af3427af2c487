package com.melvavik.ono.common.miura.store

import com.melvavik.ono.common.miura.enums.MiuraConnectionStatus
import com.melvavik.ono.common.miura.settings.TippingSettings
import com.melvavik.ono.common.store.StateMachine
import com.melvavik.ono.common.store.StoreData

class MiuraStateMachine : StateMachine<MiuraStateMachine.MiuraData> {

    data class MiuraData(
        val connectionData: ConnectionData = ConnectionData(),
        val transactionData: TransactionData? = null,
        val tipPromptSettings: TipPromptSettings = TipPromptSettings(),
        val totalStatusUpdateChecksRequired: Int = 12,
        val statusUpdateCheckDelay: Int = 10,
        val updateCompleteLengthSeconds: Int = 10,
        val updatingTerminalInfo: Boolean = false
    ) : StoreData {
        /**
         * Only the status is replaced; the other connection fields carry over.
         */
        fun updateConnectionState(connectionStatus: MiuraConnectionStatus): MiuraData {
            return copy(connectionData = connectionData.copy(connectionStatus = connectionStatus))
        }
    }

    data class TipPromptSettings(
        val topLinePromptIndex: Int = 0,
        val secondLinePromptIndex: Int = 43,
        val thirdLinePromptIndex: Int = 0,
        val maxNumIntDigits: Int = 8,
        val numFractalDigits: Int = 2,
        val numberPlaceHolder: String = "0.00"
    ) {
        /**
         * Keys missing from the map keep their current values.
         */
        fun updatedFromMap(map: Map<String, Any?>): TipPromptSettings {
            // A missing or null settings entry returns this unchanged, placeholder included; a
            // value that is present but not a map throws ClassCastException.
            val tipPromptSettings = map[TippingSettings.TIPPING_SETTINGS.dataKey] as Map<*, *>?
                ?: return this

            // Only non-negative values are taken (positive for the integer digit count); otherwise the current value stays
            val topLinePromptIndex = (tipPromptSettings[TippingSettings.TOP_LINE_PROMPT_INDEX.dataKey] as? Int)?.takeIf { it >= 0 } ?: this.topLinePromptIndex
            // Only values stored as Int are taken; a Long or Double is treated as absent.
            val secondLinePromptIndex = (tipPromptSettings[TippingSettings.SECOND_LINE_PROMPT_INDEX.dataKey] as? Int)?.takeIf { it >= 0 } ?: this.secondLinePromptIndex
            val thirdLinePromptIndex = (tipPromptSettings[TippingSettings.THIRD_LINE_PROMPT_INDEX.dataKey] as? Int)?.takeIf { it >= 0 } ?: this.thirdLinePromptIndex
            val maxNumIntDigits = (tipPromptSettings[TippingSettings.MAX_NUM_INT_DIGITS.dataKey] as? Int)?.takeIf { it > 0 } ?: this.maxNumIntDigits
            val numFractalDigits = (tipPromptSettings[TippingSettings.NUM_FRACTAL_DIGITS.dataKey] as? Int)?.takeIf { it >= 0 } ?: this.numFractalDigits

            val result = this.copy(
                topLinePromptIndex = topLinePromptIndex,
                secondLinePromptIndex = secondLinePromptIndex,
                thirdLinePromptIndex = thirdLinePromptIndex,
                maxNumIntDigits = maxNumIntDigits,
                numFractalDigits = numFractalDigits
            )

            val fractalDigits = result.numFractalDigits.takeIf { it > 0 }

            // The placeholder is rebuilt from the digit count on every update, so 2 gives "0.00",
            // 3 gives "0.000", and 0 gives "0" with no decimal point.
            val placeHolder = if (fractalDigits != null) "0.${"0".repeat(fractalDigits)}" else "0"
            return result.copy(numberPlaceHolder = placeHolder)
        }
    }

}
