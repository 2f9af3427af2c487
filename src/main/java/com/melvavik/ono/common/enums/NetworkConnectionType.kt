/*
 * Names the device's connection kinds: none, mobile network or Wi-Fi.
 */
package com.melvavik.ono.common.enums

enum class NetworkConnectionType {
    None,
    Mobile,
    Wifi
}
