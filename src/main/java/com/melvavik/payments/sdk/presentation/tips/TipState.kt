/*
 * Lists the five states a tip step can be in: adding a tip, entering a custom tip, completed,
 * cancelled and timed out.
 */
package com.melvavik.payments.sdk.presentation.tips

enum class TipState {
    AddTip,
    CustomTip,
    Completed,
    Cancelled,
    Timeout
}
