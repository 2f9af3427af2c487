/*
 * Validates strings against whole-string patterns. Email uses the AndroidX pattern. Phone allows
 * one optional leading plus, then only digits, dots and hyphens.
 */
package com.melvavik.payments.sdk.extensions

import androidx.core.util.PatternsCompat

import java.util.regex.Pattern

/**
 * The plus must come first, and spaces fail, so "+27-82.555" matches but "27 82" does not.
 */
private val GLOBAL_PHONE_NUMBER_PATTERN: Pattern = Pattern.compile("[+]?[0-9.-]+")

internal fun String.isValidEmail(): Boolean {
    return PatternsCompat.EMAIL_ADDRESS.matcher(this).matches()
}

internal fun String.isValidPhone(): Boolean {
    return GLOBAL_PHONE_NUMBER_PATTERN.matcher(this).matches()
}
