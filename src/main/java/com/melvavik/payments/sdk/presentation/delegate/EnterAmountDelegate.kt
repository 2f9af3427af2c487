/*
 * Declares keypad callbacks for digit, delete, long-press delete (returning a Boolean) and enter
 * presses.
 */
package com.melvavik.payments.sdk.presentation.delegate

import android.content.Context

interface EnterAmountDelegate {
    fun buttonPressed(digit: Int)

    fun deletePressed()

    fun deleteLongPressed(): Boolean

    fun enterPressed(context: Context)
}
