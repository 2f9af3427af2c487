package com.melvavik.ono.common.utils

enum class PlatformType {
    IOS,
    Android;
}

/**
 * The platform this SDK runs on.
 */
val platform = PlatformType.Android
