/*
 * Serializable metadata naming the integrator, with an optional integrator UUID and optional staff
 * number and name.
 */
package com.melvavik.ono.common.modules.transaction.models

import kotlinx.serialization.Serializable

@Serializable
data class MetaSDK(
    val integrator: String,
    val integratorUUID: String?,
    val staffNumber: String?,
    val staffName: String?,
)
