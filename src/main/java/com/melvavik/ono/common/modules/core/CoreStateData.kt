/*
 * Core module state kept as store data: base URL, credentials, terminal configs per manufacturer,
 * and counters for auth-token fetches and API calls made before the base URL was set.
 */
package com.melvavik.ono.common.modules.core

import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.core.models.IntegrationAuthentication
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.terminal.models.TerminalConfig
import com.melvavik.ono.common.store.StoreData

data class CoreStateData(
    val baseUrl: String?,
    val authenticationToken: SensitiveString?,
    val integrationAuthentication: IntegrationAuthentication?,
    var onoAuthTokenFetchAttempts: Int = 0,
    val maxAttemptsToFetchOnoAuthToken: Int = 3,
    val terminalConfigs: Map<Manufacturer, TerminalConfig>,
    val unhandledApiTriesBeforeBaseUrlConfig: Int = 0,
    val hasSdkTriedFetchingFeatures: Boolean = false,
) : StoreData {
    /**
     * Set once when the object is built, so copy() with a new token or integration authentication
     * recomputes it.
     */
    val hasAuthentication = authenticationToken != null || integrationAuthentication != null
}
