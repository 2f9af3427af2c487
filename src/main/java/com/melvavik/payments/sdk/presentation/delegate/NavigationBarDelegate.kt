/*
 * Declares the two callbacks a navigation bar reports: the left button and done.
 */
package com.melvavik.payments.sdk.presentation.delegate

interface NavigationBarDelegate {
    fun onLeftButton()

    fun onDone()
}
