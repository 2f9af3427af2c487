/*
 * Logs each tracking event, but only sends it to the repository when an API token is stored, first
 * adding the merchant id and, when set, the integrator id to its meta map.
 */
package com.melvavik.shared.domain.tracking

import com.melvavik.shared.data.TrackingRepository
import com.melvavik.shared.data.api.tracking.TrackingEventRequest
import com.melvavik.shared.domain.common.UseCase
import com.melvavik.shared.extensions.TAG
import com.melvavik.shared.prefs.PreferenceStorage

import timber.log.Timber

open class TrackEventUseCase(
    private val preferenceStorage: PreferenceStorage,
    private val repository: TrackingRepository
): UseCase<TrackingEventRequest, Unit>() {
    override fun execute(parameters: TrackingEventRequest) {
        Timber.tag(TAG()).i("tracking event: ${parameters.name}")

        if(preferenceStorage.apiToken.isNotBlank()) {
            parameters.meta["business_uuid"] = preferenceStorage.onoMerchantId

            // A blank integrator id leaves any integration_uuid entry already in meta untouched.
            if (preferenceStorage.integratorUUID.isNotBlank()) {
                parameters.meta["integration_uuid"] = preferenceStorage.integratorUUID
            }
            repository.trackEvent(parameters)
        }
    }
}
