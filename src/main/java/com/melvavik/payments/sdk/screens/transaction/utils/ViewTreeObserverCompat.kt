package com.melvavik.payments.sdk.screens.transaction.utils

import android.view.ViewTreeObserver

/**
 * Compat helper for [ViewTreeObserver.OnGlobalLayoutListener]
 */
internal object ViewTreeObserverCompat {
    /**
     * Removes a global layout listener via [ViewTreeObserver.removeOnGlobalLayoutListener].
     *
     * @param[observer] view tree observer from which the listener is removed
     * @param[victim] [ViewTreeObserver.OnGlobalLayoutListener] that should be removed from view
     */
    fun removeOnGlobalLayoutListener(
        observer: ViewTreeObserver,
        victim: ViewTreeObserver.OnGlobalLayoutListener?
    ) {
        // Throws IllegalStateException if the observer is no longer alive, so pass the view's
        // current observer.
        observer.removeOnGlobalLayoutListener(victim)
    }
}
