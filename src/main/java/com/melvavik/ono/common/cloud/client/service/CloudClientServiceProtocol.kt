/*
 * Declares what a cloud client service must offer: terminal listing, linking and unlinking, POS
 * registration and validation, running, polling and cancelling transactions, and managing
 * authentication and the base URL. Implementations are given the listener and a file service at
 * construction. None of the operations returns a value, so their outcomes reach callers through
 * the listener's callbacks.
 */
package com.melvavik.ono.common.cloud.client.service

import com.melvavik.cloud.payments.client.api.v1.PosPaymentRequest
import com.melvavik.cloud.payments.client.api.v1.PosTerminalLink
import com.melvavik.ono.common.io.FileServiceProtocol
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.core.models.IntegrationAuthentication
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel

abstract class CloudClientServiceProtocol(val listener: CloudClientServiceListener,
                                          val fileService: FileServiceProtocol) {

    abstract fun updateClientTransactionId(clientTransactionId: String?)
    abstract fun startTransaction(request: PosPaymentRequest)
    abstract fun unlinkTerminal(posTerminalLink: PosTerminalLink)
    /**
     * Passing no model leaves the choice of terminal filtering to the implementation.
     */
    abstract fun listAvailableTerminals(terminalModel: TerminalModel? = null)
    abstract fun registerPos(displayName: String)
    abstract fun validatePos(displayName: String)
    abstract fun retryPollingTransaction(posPaymentUuid: String)
    abstract fun cancelTransaction(posPaymentUuid: String)
    abstract fun linkTerminal(terminalUuid: String)
    abstract fun fetchTerminalLink(address: String)
    abstract fun clearCoreAuthentication()
    /**
     * Both the token and the integration authentication are nullable, so a call may supply only
     * one of them.
     */
    abstract fun setCoreAuthentication(authenticationToken: SensitiveString?,
                                       integrationAuthentication: IntegrationAuthentication?)
    abstract fun cancelTimedout(posPaymentUuid: String)
    abstract fun baseURLUpdated(baseUrl: String)
    /**
     * Implementations release whatever resources they hold here; the contract gives no order of
     * calls around it.
     */
    abstract fun cleanUp()
}
