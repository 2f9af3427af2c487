package com.melvavik.payments.sdk.screens.transaction.utils

import android.view.View

/**
 * Compat helper for [View.isLaidOut]
 */
internal object ViewCompat {
    /**
     * Returns whether the given view has been laid out.
     *
     * @param[view] view to check if is laid out
     * @return current laid out status of the view.
     */
    fun isLaidOut(view: View) = view.isLaidOut
}
