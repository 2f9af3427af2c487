/*
 * Holds the cloud client's state as an immutable StoreData value. It carries the terminal link,
 * the payment and its request, the terminal and the cancel flags; with no arguments it has no
 * link, payment or request and every flag is off.
 */
package com.melvavik.ono.common.cloud.client.store

import com.melvavik.cloud.payments.client.api.v1.PosPayment
import com.melvavik.cloud.payments.client.api.v1.PosPaymentRequest
import com.melvavik.cloud.payments.client.api.v1.PosTerminalLink
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.ono.common.store.StoreData

data class CloudClientStateData(
    val posTerminalLink: PosTerminalLink? = null,
    val posPayment: PosPayment? = null,
    val terminalUuid: String? = null,
    val isTransacting: Boolean = false,
    val cloudEnabled: Boolean = false,
    val cancelFailed: Boolean = false,
    val cancelRequested: Boolean = false,
    val posPaymentRequest: PosPaymentRequest? = null,
    val manufacturer: Manufacturer? = null,
    val printStatus: Map<String, String>? = null,
    val searchTerminalModel: TerminalModel? = null,
) : StoreData {

    /**
     * This is worked out once in the constructor, so copy() with a new link works it out again. As
     * a body property it is left out of equals, hashCode, toString and the copy parameters.
     */
    val posTerminalLinkUuid: String? = posTerminalLink?.uuid
    val posPaymentUuid: String? = posPayment?.uuid
}
