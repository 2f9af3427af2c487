/*
 * Told of the current list of features after an update.
 */
package com.melvavik.ono.common.modules.sdk

import com.melvavik.ono.common.modules.sdk.models.OnoFeature

interface SdkEventListener {
    fun featuresUpdated(features: List<OnoFeature>)
}
