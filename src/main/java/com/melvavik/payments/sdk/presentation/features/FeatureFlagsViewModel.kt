/*
 * Turns feature-flag results into view state and passes flag and update-strategy changes on to use
 * cases. As a lifecycle observer, it starts the event listener and requests flags on create. It
 * then relays each result from the get-flags use case's observable through a mediator that maps
 * the result to a status. On destroy it detaches that source and clears the use case's observers.
 */
package com.melvavik.payments.sdk.presentation.features

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent

import com.melvavik.ono.common.models.OnoFeatureUpdateStrategy
import com.melvavik.ono.common.modules.sdk.models.OnoFeature
import com.melvavik.payments.sdk.presentation.ViewState
import com.melvavik.payments.sdk.presentation.common.BaseViewModel
import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.data.result.succeeded
import com.melvavik.shared.data.result.isLoading
import com.melvavik.shared.domain.sdk.event.GetFeatureFlagsUseCase
import com.melvavik.shared.domain.sdk.event.SetFeatureFlagsUseCase
import com.melvavik.shared.domain.sdk.event.SetFeatureUpdatingStrategyUseCase
import com.melvavik.shared.domain.sdk.event.StartOnoSdkEventListenerUseCase

class FeatureFlagsViewModel(
    private val getFeatureFlagsUseCase: GetFeatureFlagsUseCase,
    private val setFeatureFlagsUseCase: SetFeatureFlagsUseCase,
    private val startOnoSdkEventListenerUseCase: StartOnoSdkEventListenerUseCase,
    private val setFeatureUpdatingStrategyUseCase: SetFeatureUpdatingStrategyUseCase
) : BaseViewModel(), LifecycleObserver {

    /**
     * Mediator read by the UI. Its sources only deliver while it has an active observer, so flag
     * results are mapped only while featureFlags() is observed.
     */
    private val featureFlagsViewState = MediatorLiveData<ViewState<List<OnoFeature>>>()

    private val featureFlagsDataResult: MutableLiveData<DataResult<List<OnoFeature>>> =
        getFeatureFlagsUseCase.observeResult()

    fun featureFlags(): LiveData<ViewState<List<OnoFeature>>> = featureFlagsViewState

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private fun setup() {
        startOnoSdkEventListenerUseCase.executeNow(Unit)
        getFeatureFlagsUseCase.execute(Unit)

        featureFlagsViewState.addSource(featureFlagsDataResult) {
            handleFeatures(it)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    internal fun clearObservers() {
        featureFlagsViewState.removeSource(featureFlagsDataResult)
        getFeatureFlagsUseCase.clearObservers()
    }

    private fun handleFeatures(dataResult: DataResult<List<OnoFeature>>) {
        // postValue may be called from any thread. If several posts land before the main thread
        // runs, observers see only the last one.
        featureFlagsViewState.postValue(
            ViewState(
                when {
                    // Order matters here. A succeeded result wins over loading, and anything
                    // neither succeeded nor loading maps to ERROR. The data is forwarded unchanged
                    // in every case.
                    dataResult.succeeded -> ViewState.Status.SUCCESS
                    dataResult.isLoading() -> ViewState.Status.LOADING
                    else -> ViewState.Status.ERROR
                },
                dataResult.data
            )
        )
    }

    fun setFeatureUpdatingStrategy(strategy: OnoFeatureUpdateStrategy) {
        // Both posts are issued back to back, so an observer may receive only the SUCCESS state.
        featureFlagsViewState.postValue(ViewState(ViewState.Status.LOADING))
        setFeatureUpdatingStrategyUseCase.executeNow(strategy)
        featureFlagsViewState.postValue(ViewState(ViewState.Status.SUCCESS))
    }

    fun setFeatureFlags(featureFlags: List<OnoFeature>) {
        featureFlagsViewState.postValue(ViewState(ViewState.Status.LOADING))
        setFeatureFlagsUseCase.executeNow(featureFlags)
    }
}
