/*
 * Implements both the formatter and the translator with output that depends only on whether a
 * locale is present: any non-null locale returns the input's toString, and a null one returns the
 * caller's default, with format and currency ignored.
 */
package com.melvavik.ono.common.localisation

import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency

class MockLocalise : IFormat, ITranslate {
    override fun number(number: Number, locale: String?, format: String, defaultValue: String): String {
        return locale?.let { number.toString() } ?: defaultValue
    }

    override fun currencyAndAmount(amount: Number, locale: String?, currency: OnoCurrency, defaultValue: String): String {
        return locale?.let { amount.toString() } ?: defaultValue
    }

    override fun date(timeSinceInterval1970: Long, locale: String?, format: IFormat.OnoDateFormat, defaultValue: String): String {
        return locale?.let { timeSinceInterval1970.toString() } ?: defaultValue
    }

    /**
     * Returns the key itself, not a translation; args are ignored, so placeholders are never
     * filled.
     */
    override fun string(key: String, locale: String?, defaultString: String, args: List<Any>?): String {
        return locale?.let {
            key
        } ?: defaultString
    }
}
