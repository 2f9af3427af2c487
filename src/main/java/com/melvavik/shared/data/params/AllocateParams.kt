/*
 * Bundles a serial number, device identifier and hardware type into one serializable value.
 */
package com.melvavik.shared.data.params

import java.io.Serializable

data class AllocateParams(
    val serialNumber: String,
    val deviceIdentifier: String = "00000000-0000-0000-0000-000000000000",
    val hardwareDeviceType: String
) : Serializable
