/*
 * Declares the SDK repository contract: two authenticate overloads, one with a secret and one
 * without, initialise and configure taking the same params type, features exposed as LiveData of
 * DataResult, and calls to start and stop the SdkEventListener events it also implements.
 */
package com.melvavik.shared.data

import androidx.lifecycle.LiveData
import com.melvavik.ono.common.models.OnoFeatureUpdateStrategy
import com.melvavik.ono.common.modules.sdk.SdkEventListener
import com.melvavik.ono.common.modules.sdk.models.OnoFeature
import com.melvavik.shared.data.params.InitialiseParams
import com.melvavik.shared.data.result.DataResult

interface OnoSDKRepository : SdkEventListener {
    fun authenticate(secret: String, apiToken: String, merchantId: String)
    fun authenticate(apiToken: String, merchantId: String)

    fun initialise(params: InitialiseParams)
    fun configure(params: InitialiseParams)

    fun getFeatures(): LiveData<DataResult<List<OnoFeature>>>
    fun setFeatureFlags(featureFlags: List<OnoFeature>)
    fun setFeatureUpdatingStrategy(strategy: OnoFeatureUpdateStrategy)

    fun refreshState()

    fun startListeningSdkEvents()

    fun stopListeningSdkEvents()
}
