/*
 * Groups the context, logging flag, locale, environment and feature-update strategy into one
 * serializable value.
 */
package com.melvavik.shared.data.params

import android.content.Context
import com.melvavik.ono.common.models.OnoFeatureUpdateStrategy
import com.melvavik.shared.data.enums.Environment
import java.io.Serializable

/**
 * Only context, logging flag and locale must be passed; environment defaults to production and the
 * logging suffix to null.
 */
data class InitialiseParams(
    val context: Context,
    val onoDoTransactionLogging: Boolean,
    val locale: String?,
    val environment: Environment = Environment.PRODUCTION,
    val featureUpdatingStrategy: OnoFeatureUpdateStrategy = OnoFeatureUpdateStrategy.SdkUpdatedFeatures(),
    val loggingComponentSuffix: String? = null
) : Serializable
