/*
 * A named tracking event with its map of string data.
 */
package com.melvavik.ono.common.api.bodies

data class TrackingEventBody(val eventName: String, val data: Map<String, String>)
