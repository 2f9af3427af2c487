/*
 * Sends analytics events without making callers wait. Each trackEvent call builds a request
 * through TrackingHelper and hands it to the injected use case on a background coroutine. The
 * class also implements LifecycleObserver but declares no lifecycle callbacks here.
 */
package com.melvavik.payments.sdk.presentation.tracking

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.viewModelScope

import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.presentation.common.BaseViewModel
import com.melvavik.shared.domain.tracking.TrackEventUseCase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EventTrackingViewModel(private val trackEventUseCase: TrackEventUseCase) : BaseViewModel(), LifecycleObserver {

    fun trackEvent(
        eventName: TrackingHelper.EventType,
        flowType: TrackingHelper.FlowType,
        screenName: TrackingHelper.ScreenName?,
        additionalProps: Map<String, Any>? = null
    ) {
        // viewModelScope cancels pending sends when the view model is cleared, and the call
        // returns right away.
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so the use-case call is moved to the IO
            // dispatcher.
            withContext(Dispatchers.IO) {
                // When screenName is null, a null screen type is passed to the request builder.
                trackEventUseCase.executeNow(
                    TrackingHelper.getTrackingRequest(eventName, flowType, screenName?.type, additionalProps)
                )
            }
        }
    }
}
