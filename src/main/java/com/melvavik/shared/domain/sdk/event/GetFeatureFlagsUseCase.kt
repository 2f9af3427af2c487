/*
 * Exposes the SDK repository's feature list as this use case's result. execute fetches a fresh
 * LiveData, keeps it in featuresLiveData and attaches it only if it has no active observers. Each
 * emission is posted to result, and clearObservers detaches the source without resetting result.
 */
package com.melvavik.shared.domain.sdk.event

import androidx.lifecycle.LiveData
import com.melvavik.ono.common.modules.sdk.models.OnoFeature
import com.melvavik.shared.data.OnoSDKRepository
import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.domain.common.MediatorUseCase

class GetFeatureFlagsUseCase(private val repository: OnoSDKRepository) :
    MediatorUseCase<Unit, List<OnoFeature>>() {

    lateinit var featuresLiveData: LiveData<DataResult<List<OnoFeature>>>

    override fun execute(parameters: Unit) {
        featuresLiveData = repository.getFeatures()

        if (!featuresLiveData.hasActiveObservers()) {
            result.addSource(featuresLiveData) {
                // postValue delivers the value to the main thread asynchronously, so it works even
                // when called off the main thread.
                result.postValue(it)
            }
        }
    }

    override fun clearObservers() {
        if (::featuresLiveData.isInitialized) {
            result.removeSource(featuresLiveData)
        }
    }
}
