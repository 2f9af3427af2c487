/*
 * Forwards the given OnoFeatureUpdateStrategy to the SDK repository's setFeatureUpdatingStrategy
 * and returns nothing, with no other logic.
 */
package com.melvavik.shared.domain.sdk.event

import com.melvavik.ono.common.models.OnoFeatureUpdateStrategy
import com.melvavik.shared.data.OnoSDKRepository
import com.melvavik.shared.domain.common.UseCase

class SetFeatureUpdatingStrategyUseCase(private val repository: OnoSDKRepository) :
    UseCase<OnoFeatureUpdateStrategy, Unit>() {

    override fun execute(parameters: OnoFeatureUpdateStrategy) {
        repository.setFeatureUpdatingStrategy(parameters)
    }
}
