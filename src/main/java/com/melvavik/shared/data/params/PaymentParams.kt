/*
 * Groups one payment's client id, amount, currency, tipping, metadata and activity into a
 * serializable value.
 */
package com.melvavik.shared.data.params

import android.app.Activity
import com.melvavik.ono.common.modules.terminal.models.TippingCfg
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import java.io.Serializable

/**
 * The amount is whole cents held in a Long, tipping defaults to not asking, and metadata and
 * activity may be null.
 */
data class PaymentParams(
    val clientTransactionId: String,
    val amountInCents: Long,
    val currency: OnoCurrency,
    val tippingCfg: TippingCfg = TippingCfg.DO_NOT_ASK_FOR_TIP,
    val metadata: Map<String, String>?,
    val activity: Activity?
) : Serializable
