package com.melvavik.ono.common.utils

enum class PlatformType {
    IOS,
    Android;
}
