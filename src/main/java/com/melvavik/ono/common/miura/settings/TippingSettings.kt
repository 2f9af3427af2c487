/*
 * Holds data keys for the tip-prompt settings; each key after TIPPING_SETTINGS matches a parameter
 * name of IMiuraSDKService.askForTipAmount.
 */
package com.melvavik.ono.common.miura.settings

enum class TippingSettings(val dataKey: String) {
    TIPPING_SETTINGS("tipPromptSettings"),
    TOP_LINE_PROMPT_INDEX("topLinePromptIndex"),
    SECOND_LINE_PROMPT_INDEX("secondLinePromptIndex"),
    THIRD_LINE_PROMPT_INDEX("thirdLinePromptIndex"),
    MAX_NUM_INT_DIGITS("maxNumIntDigits"),
    NUM_FRACTAL_DIGITS("numFractalDigits"),
    NUMBER_PLACEHOLDER("numberPlaceHolder"),
}
