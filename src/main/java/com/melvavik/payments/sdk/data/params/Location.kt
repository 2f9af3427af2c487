/*
 * Holds a geographic position and its accuracy, all three fields required.
 */
package com.melvavik.payments.sdk.data.params

data class Location(
    val latitude: Double,
    val longitude: Double,
    val accuracy: Double
)
