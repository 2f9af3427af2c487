/*
 * Holds the data needed to start a terminal transaction, and stamps its creation time as an ISO
 * 8601 string at construction unless one is passed in.
 */
package com.melvavik.ono.common.modules.terminal.models

import com.melvavik.ono.common.models.DateTime
import com.melvavik.ono.common.models.TransactionInitiator
import com.melvavik.ono.common.modules.transaction.enums.TransactionType

data class TransactionInitializationRequest(
    val amount: Long,
    val transactionType: TransactionType,
    val clientTransactionUUID: String,
    val currency: String,
    val initiatedBy: TransactionInitiator,
    val tipData: TipData,
    val metadata: Map<String, String>?,

    val createdTime: String = DateTime().currentWithISO8601()
) {
    /**
     * Tip settings for the request; both flags default to false when omitted.
     */
    data class TipData(
        val tippingCfg: TippingCfg,
        val isAbortTipping: Boolean = false,
        val wasEnteredOnCardMachine:Boolean = false
    )
}
