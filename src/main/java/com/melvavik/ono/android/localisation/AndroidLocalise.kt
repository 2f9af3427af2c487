/*
 * Resolves localised strings from Android resources and formats numbers, currency amounts and
 * dates with java.text formatters. Each method takes an optional locale string, which localeFrom
 * turns into a Locale, using the device default when it is null. Lookup and formatting failures
 * inside the try blocks return the caller's default value.
 */
package com.melvavik.ono.android.localisation

import android.content.Context
import android.content.res.Configuration
import com.melvavik.ono.common.localisation.IFormat
import com.melvavik.ono.common.localisation.ITranslate
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrencyPosition
import java.text.DecimalFormat
import java.util.Locale

class AndroidLocalise(val context: Context) : ITranslate, IFormat {
    override fun string(
        key: String,
        locale: String?,
        defaultString: String,
        args: List<Any>?
    ): String =
        if (key.isBlank()) {
            // A blank key skips resource lookup, and the default string is used as a format
            // pattern only when arguments are present.
            if (args.isNullOrEmpty()) defaultString else java.lang.String.format(defaultString, *args.toTypedArray())
        } else {
            val configuration = Configuration(context.resources.configuration)
            // getIdentifier returns 0 for an unknown key, and getString(0) then throws, which
            // lands in the fallback below.
            val resId = context.resources.getIdentifier(key, "string", context.packageName)
            // The locale is set on a copy of the configuration, so the app context's own locale
            // stays unchanged.
            configuration.setLocale(localeFrom(locale))

            try {
                if (args == null) {
                    context
                        .createConfigurationContext(configuration)
                        .resources
                        .getString(resId)
                } else {
                    context
                        .createConfigurationContext(configuration)
                        .resources
                        .getString(resId, *args.toTypedArray())
                }
            } catch (e: Exception) {
                // Missing resources or bad format arguments fall back to the default string,
                // formatted the same way as for a blank key.
                if (args.isNullOrEmpty()) defaultString else java.lang.String.format(defaultString, *args.toTypedArray())
            }
        }

    override fun number(number: Number, locale: String?, format: String, defaultValue: String): String =
            try {
                // An IllegalFormatException from a pattern that does not match the number returns
                // defaultValue.
                java.lang.String.format(localeFrom(locale), format, number)
            } catch (e: Exception) {
                defaultValue
            }

    override fun currencyAndAmount(amount: Number, locale: String?, currency: OnoCurrency, defaultValue: String): String {
        return try {
            // With a position override, the amount keeps the locale's decimal mark but uses space
            // grouping and exactly two decimals, so 1234.5 in an English locale gives "1 234.50".
            // LEFT then prepends the symbol with no space, and any other position appends it after
            // a space.
            if (currency.overrideCurrencyPosition != null) {
                val decimalFormat = (java.text.NumberFormat.getNumberInstance(
                        localeFrom(currency.overrideLocale ?: locale)
                ) as DecimalFormat)
                val symbols = decimalFormat.decimalFormatSymbols

                symbols.groupingSeparator = ' '

                decimalFormat.decimalFormatSymbols = symbols
                decimalFormat.isGroupingUsed = true
                decimalFormat.maximumFractionDigits = 2
                decimalFormat.minimumFractionDigits = 2

                val formattedNumber = decimalFormat.format(amount)
                java.lang.String.format(if (currency.overrideCurrencyPosition == OnoCurrencyPosition.LEFT) currency.symbol + formattedNumber else formattedNumber + " " + currency.symbol)
            } else {
                // currency.name must be an ISO 4217 code, or Currency.getInstance throws and
                // defaultValue is returned.
                java.text.NumberFormat
                        .getCurrencyInstance(localeFrom(currency.overrideLocale ?: locale))
                        .apply { setCurrency(java.util.Currency.getInstance(currency.name)) }
                        .format(amount)
            }
        } catch (e: Exception) {
            defaultValue
        }
    }

    override fun date(timeSinceInterval1970: Long, locale: String?, format: IFormat.OnoDateFormat, defaultValue: String): String {
        val jLocale = localeFrom(locale)

        return try {
            // Strict values are used as patterns verbatim. Any other value is a skeleton that
            // Android reorders for the locale, so "MMMd" becomes "MMM d" in English.
            val pattern = when (format) {
                is IFormat.OnoDateFormat.Strict -> format.value
                else -> android.text.format.DateFormat.getBestDateTimePattern(jLocale, format.value)
            }
            // The timestamp is read as milliseconds since the epoch, as java.util.Date expects.
            java.text.SimpleDateFormat(pattern, jLocale).format(java.util.Date(timeSinceInterval1970))
        } catch (e: Exception) {
            defaultValue
        }
    }

    /**
     * The whole string becomes the locale's language, so no region is parsed from it.
     */
    private fun localeFrom(maybeLocale: String?): Locale = maybeLocale?.let { Locale(it) } ?: Locale.getDefault()
}
