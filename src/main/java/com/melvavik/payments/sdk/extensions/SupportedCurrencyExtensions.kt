/*
 * Maps the public SDK currency to the internal one. MUR and EGP map by name, and any other value
 * falls back to ZAR.
 */
package com.melvavik.payments.sdk.extensions

import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.payments.sdk.data.enums.SupportedCurrency

/**
 * Translate public SDK currency to internal persisted currency
 */
internal fun SupportedCurrency.asOnoCurrency(): OnoCurrency = when (this) {
    SupportedCurrency.MUR -> OnoCurrency.MUR
    SupportedCurrency.EGP -> OnoCurrency.EGP
    else -> OnoCurrency.ZAR
}
