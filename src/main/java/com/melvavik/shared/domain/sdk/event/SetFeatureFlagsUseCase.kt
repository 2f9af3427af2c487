/*
 * Passes the given feature list to the SDK repository as its feature flags and returns nothing; an
 * empty list is passed on as it is.
 */
package com.melvavik.shared.domain.sdk.event

import com.melvavik.ono.common.modules.sdk.models.OnoFeature
import com.melvavik.shared.data.OnoSDKRepository
import com.melvavik.shared.domain.common.UseCase

/**
 * Set flags to the SDK
 */
class SetFeatureFlagsUseCase(private val repository: OnoSDKRepository) :
    UseCase<List<OnoFeature>, Unit>() {

    override fun execute(parameters: List<OnoFeature>) {
        repository.setFeatureFlags(parameters)
    }
}
