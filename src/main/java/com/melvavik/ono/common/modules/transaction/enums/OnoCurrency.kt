/*
 * Lists the supported currencies with a display symbol, an ISO 4217 numeric code, a contactless
 * limit in cents and optional locale and symbol-position overrides, and looks them up by name or
 * by numeric code. Each lookup scans values() in declaration order; the non-null lookups fall back
 * to ZAR when nothing matches, while the OrNull lookups return null instead.
 */
package com.melvavik.ono.common.modules.transaction.enums

import java.util.Locale

enum class OnoCurrency(
    val symbol: String,
    val currencyCode: Int,
    val nfcLimitInCents: Long,
    val overrideLocale: String? = null,
    val overrideCurrencyPosition: OnoCurrencyPosition? = null,
) {
    ZAR(symbol = "R", currencyCode = 710, nfcLimitInCents = 500_000_00, overrideLocale = Locale.ENGLISH.language, overrideCurrencyPosition = OnoCurrencyPosition.LEFT),
    MUR(symbol = "\u20A8", currencyCode = 480, nfcLimitInCents = 0),
    EGP(symbol = "EGP", currencyCode = 818, nfcLimitInCents = 600_00, overrideLocale = Locale.ENGLISH.language, overrideCurrencyPosition = OnoCurrencyPosition.RIGHT),
    ;

    companion object {

        /**
         * Unlike value, this name match is case-sensitive, so "egp" finds no entry and returns "R"
         * rather than "EGP".
         */
        fun nameToSymbol(name: String): String {
            return values().firstOrNull { it.name == name }?.symbol ?: ZAR.symbol
        }

        fun valueOrNull(currency: String): OnoCurrency? {
            return OnoCurrency.values().firstOrNull {
                it.name.equals(currency, ignoreCase = true)
            }
        }

        fun value(currency: String): OnoCurrency {
            return OnoCurrency.values().firstOrNull {
                it.name.equals(currency, ignoreCase = true)
            } ?: ZAR
        }

        fun valueFromCurrencyCodeOrNull(code: Int): OnoCurrency? {
            return values().firstOrNull {
                it.currencyCode == code
            }
        }

        fun valueFromCurrencyCode(currencyCode: Int): OnoCurrency {
            return valueFromCurrencyCodeOrNull(currencyCode) ?: ZAR
        }

    }
}
