/*
 * Declares the operations a core API service must provide. These set the base URL, obtain, update
 * and clear authentication, and link the device with a business and a terminal. Others fetch
 * business features and report transaction outcomes and rkiSuccessful. The dispatch function
 * passed to the constructor goes to Dispatcher.
 */
package com.melvavik.ono.common.modules.core.service

import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.core.models.DebuggingInfo
import com.melvavik.ono.common.modules.core.models.IntegrationAuthentication
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.Dispatcher

abstract class CoreApiServiceProtocol(dispatch: (Action) -> Unit) : Dispatcher(dispatch) {

    abstract fun baseURLUpdated(baseUrl: String)

    /**
     * Both credential parameters are nullable, and the merchant id is required.
     */
    abstract fun fetchOnoAuthenticationToken(onoMerchantId: String, coreUserAuthenticationToken: SensitiveString?, coreIntegrationAuthentication: IntegrationAuthentication?)

    abstract fun linkThisDeviceWithBusiness(deviceMap: Map<String, String>)

    abstract fun linkThisDeviceWithTerminal(deviceTerminalMap: Map<String, String>)

    abstract fun fetchBusinessFeatures()

    abstract fun authenticationUpdated(authenticationToken: SensitiveString?, integrationAuthentication: IntegrationAuthentication?)

    abstract fun clearAuthentication()

    abstract fun updateClientTransactionId(clientTransactionId: String)

    abstract fun transactionApproved(clientTransactionId: String, debuggingInfo: DebuggingInfo)

    abstract fun transactionFailed(clientTransactionId: String, debuggingInfo: DebuggingInfo)

    /**
     * Unlike transactionApproved and transactionFailed, the background variants take the debugging
     * info as a String.
     */
    abstract fun backgroundTransactionApproved(clientTransactionId: String, debuggingInfo: String)

    abstract fun backgroundTransactionFailed(clientTransactionId: String, debuggingInfo: String)

    /**
     * The merchant id is nullable here, unlike in fetchOnoAuthenticationToken.
     */
    abstract fun clearCachedTransactionToken(onoMerchantId: String?)

    abstract fun rkiSuccessful(serialNumber: String)
}
