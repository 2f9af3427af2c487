package com.melvavik.payments.sdk.screens.core.listeners

/**
 * A listener that can be implemented by views/other classes which can receive notification
 * of a cancellation.
 */
interface OnCancelListener {

    /**
     * On cancel - called when a cancellation is made.
     */
    fun onCancel()
}
