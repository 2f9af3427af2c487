package com.melvavik.ono.common.localisation

import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.localisation.IFormat.OnoDateFormat
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency

object Localise : ITranslate, IFormat {

    val loggingTag = OnoSDK.loggingTag("ono", "Localise")

    /**
     * These are lateinit, so any translate or format call before instantiate throws; check
     * isInstantiated first.
     */
    private lateinit var translator: ITranslate
    private lateinit var formatter: IFormat

    var locale: String? = null
        set(value) {
            // Only a real change is logged, but the field is always reassigned.
            if (field != value) {
                Logger.i(loggingTag, "locale changed from '$field' to '$value'")
            }
            field = value
        }

    /**
     * Call with your own implementations of the translator and formatter
     */
    @JvmOverloads
    fun instantiate(iTranslator: ITranslate, iFormatter: IFormat, locale: String? = null) {
        translator = iTranslator
        formatter = iFormatter
        // The locale defaults to null, so calling instantiate without one clears any locale set
        // earlier.
        Localise.locale = locale
    }

    fun isInstantiated() = this::translator.isInitialized && this::formatter.isInitialized

    /**
     * Translate a string based on a key using the current locale.
     * @param key the key used to look up the string
     * @param args the list of strings passed to format the returned string
     * @param defaultString the default string handed to the translator
     * @return the string returned by the translator
     */
    fun string(key: String, defaultString: String, args: List<String> = emptyList()): String {
        // Reads the shared locale at call time; the List<String> is passed on as the List<Any>?
        // args.
        return string(key, locale, defaultString, args)
    }

    fun string(key: String, locale: String?, defaultString: String): String {
        // Passes null args rather than an empty list.
        return translator.string(key, locale, defaultString, null)
    }

    override fun string(key: String, locale: String?, defaultString: String, args: List<Any>?): String {
        return translator.string(key, locale, defaultString, args)
    }

    fun number(number: Number, format: String, defaultValue: String): String {
        return formatter.number(number, locale, format, defaultValue)
    }

    override fun number(number: Number, locale: String?, format: String, defaultValue: String): String {
        return formatter.number(number, locale, format, defaultValue)
    }

    fun currencyAndAmount(amount: Number, currency: OnoCurrency): String {
        // An empty default is used, so a formatter that falls back gets "".
        return currencyAndAmount(amount, locale, currency, "")
    }

    override fun currencyAndAmount(amount: Number, locale: String?, currency: OnoCurrency, defaultValue: String): String {
        return formatter.currencyAndAmount(amount, locale, currency, defaultValue)
    }

    fun date(timeSinceInterval1970: Long, format: OnoDateFormat, defaultValue: String): String {
        return formatter.date(timeSinceInterval1970, locale, format, defaultValue)
    }

    override fun date(timeSinceInterval1970: Long, locale: String?, format: OnoDateFormat, defaultValue: String): String {
        return formatter.date(timeSinceInterval1970, locale, format, defaultValue)
    }
}
