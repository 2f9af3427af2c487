/*
 * Small view helpers for transition pairs, tinting compound drawables and reading trimmed EditText
 * input.
 */
package com.melvavik.payments.sdk.extensions

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

internal fun View.toTransitionGroup(): Pair<View, String> = this to transitionName

internal fun TextView.setDrawableColor(@ColorRes color: Int) {
    compoundDrawables.filterNotNull().forEach {
        // SRC_IN keeps each drawable's shape and alpha but replaces its colour with the resolved
        // resource colour; empty compound slots are skipped.
        it.colorFilter = PorterDuffColorFilter(
            ContextCompat.getColor(context, color),
            PorterDuff.Mode.SRC_IN
        )
    }
}

internal fun EditText.value(): String = text.toString().trim()
