/*
 * Relays feature updates to an optional, replaceable listener and logs every update, even when no
 * listener is set.
 */
package com.melvavik.ono.common.modules.sdk

import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.modules.sdk.models.OnoFeature

class SdkEventListenerHandler : SdkEventListener {
  var listener: SdkEventListener? = null

  override fun featuresUpdated(features: List<OnoFeature>) {
    listener?.featuresUpdated(features)
    Logger.d(
      OnoSDK.loggingTag("SdkEventListenerHandler(listener: ${listener?.let { it::class.simpleName }})", "featuresUpdated"),
      features.joinToString { "${it.featureType}:${it.enabled}" },
    )
  }
}
