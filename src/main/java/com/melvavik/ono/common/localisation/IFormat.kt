/*
 * Declares how dates, currency amounts and numbers are formatted, each call taking an optional
 * locale and a fallback string.
 */
package com.melvavik.ono.common.localisation

import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency

interface IFormat {
    /**
     * Both variants pass their format up as value, readable without matching on the subclass.
     */
    sealed class OnoDateFormat(val value: String) {
        data class BestMatch(val format: String) : OnoDateFormat(format)

        data class Strict(val format: String) : OnoDateFormat(format)
    }

    fun date(timeSinceInterval1970: Long, locale: String?, format: OnoDateFormat, defaultValue: String): String
    fun currencyAndAmount(amount: Number, locale: String?, currency: OnoCurrency, defaultValue: String): String
    fun number(number: Number, locale: String?, format: String, defaultValue: String): String
}
