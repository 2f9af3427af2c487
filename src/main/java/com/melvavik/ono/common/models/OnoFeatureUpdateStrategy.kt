package com.melvavik.ono.common.models

sealed class OnoFeatureUpdateStrategy {

    /**
     * Features are updated by the host app.
     */
    object PosUpdatedFeatures: OnoFeatureUpdateStrategy()

    /**
     * This will update feature every specific time.
     */
    data class SdkUpdatedFeatures(
        val fetchInEverySeconds: Long = 60 * 60 * 6,
    ) : OnoFeatureUpdateStrategy() {
      /**
       * The default of 21,600 seconds (six hours) becomes 21,600,000 milliseconds, computed in
       * Long.
       */
      fun fetchIntervalMillis() = fetchInEverySeconds * 1000
    }

}
