/*
 * Pairs a feature list, empty by default, with an update strategy that defaults to SDK-side
 * fetching every six hours.
 */
package com.melvavik.ono.common.models

import com.melvavik.ono.common.modules.sdk.models.OnoFeature

data class SdkConfig(
    val features: List<OnoFeature> = emptyList(),
    val featureUpdateStrategy: OnoFeatureUpdateStrategy = OnoFeatureUpdateStrategy.SdkUpdatedFeatures()
)
