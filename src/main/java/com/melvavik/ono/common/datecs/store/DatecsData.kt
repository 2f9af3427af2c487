/*
 * Holds the Datecs store's state as one immutable value whose fields are all nullable and default
 * to null, so DatecsData() is the empty state and a change means copying with new fields.
 */
package com.melvavik.ono.common.datecs.store

import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.terminal.models.TerminalConfig
import com.melvavik.ono.common.modules.transaction.enums.PresentationMode
import com.melvavik.ono.common.modules.transaction.models.OnoTransactionResult
import com.melvavik.ono.common.store.StoreData

data class DatecsData(
    val clientTransactionId: String? = null,
    val transactionResult: OnoTransactionResult? = null,
    val currentlyConnectedTerminal: Terminal? = null,
    internal val authorizationData: AuthorizationData? = null,
    val terminalConfig: TerminalConfig? = null,
) : StoreData {

    data class AuthorizationData(
        val cardPresentationMode: PresentationMode,
        val tlv: SensitiveString,
    ) {
        /**
         * Equal only to another AuthorizationData with the same presentation mode and a tlv that
         * compares equal; null or any other type gives false.
         */
        override fun equals(other: Any?): Boolean {
            val data = other as? AuthorizationData
            return data != null && cardPresentationMode == data.cardPresentationMode &&
                tlv == data.tlv
        }
    }
}
